/*
 * Stores strings and Gson-serialized objects in a private SharedPreferences file. On construction
 * it moves any entries from an older preferences file into this one. Objects are turned into JSON
 * on put and rebuilt from the stored JSON on get. Writes use apply, so they reach disk
 * asynchronously but are visible at once to reads through the same preferences.
 */
package com.norrara.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Map;
import java.util.Set;

public class CacheUtil {

    private static final String TAG = AppTag.getAppTag();

    private Gson gson;
    private SharedPreferences prefs;

    public CacheUtil(final Context context) {

        // copy data from old cache location to new location
        SharedPreferences oldPrefs = context.getSharedPreferences(
                "com.famob" + ".sdk.cache", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("com.norrara.sdk.cache",
                Context.MODE_PRIVATE);

        // Runs only when the old file has entries. They are copied in, overwriting same-named
        // keys, and the old file is cleared, so later constructions skip this step.
        if (oldPrefs.getAll().size() > 0) {
            copySharedPreferences(oldPrefs, prefs, true, false);
        }

        gson = new Gson();
    }

    public static void main(String[] args) {

        String obj = "test";
        String json = (new Gson()).toJson(obj);
        System.out.println(json);

    }

    public <T> void put(final String key, final T obj) {
        String json = gson.toJson(obj);
        put(key, json);
    }

    /**
     * Returns def only when the key is absent; a stored value is always parsed, even one that
     * parses to null.
     */
    public <T> T get(String key, Class<T> type, T def) {
        if (!contains(key)) {
            return def;
        }

        return get(key, type);
    }


    public <T> T get(String key, Class<T> type) {
        // Does not check contains; the three-argument overload adds that check.
        String json = get(key);
        return gson.fromJson(json, type);
    }

    public void put(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String get(final String key) {
        // A missing key and a stored empty string both return "", so callers need contains to tell
        // them apart.
        return prefs.getString(key, "");
    }

    public boolean contains(final String key) {
        return prefs.contains(key);
    }

    public void clear(final String key) {
        // Removes one key; if the key is absent, the file is left unchanged.
        prefs.edit().remove(key).apply();
    }

    private static void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences toPreferences) {
        // Copies without clearing either side.
        copySharedPreferences(fromPreferences, toPreferences, false, false);
    }

    private static void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences toPreferences,
            boolean clearSource, boolean clearTarget) {
        // All changes go into one editor and are applied together. Editor.clear takes effect
        // before the puts regardless of call order, so the copied entries survive a cleared
        // target.
        SharedPreferences.Editor editor = toPreferences.edit();
        if (clearTarget) {
            editor.clear();
        }
        copySharedPreferences(fromPreferences, editor);
        editor.apply();
        if (clearSource) {
            // The source is cleared after the target is applied, so a crash in between keeps the
            // copied entries.
            fromPreferences.edit().clear().apply();
        }
    }

    // copies every entry of a supported type into the given editor without applying it
    private static void copySharedPreferences(SharedPreferences fromPreferences, SharedPreferences.Editor toEditor) {
        // Entries of any other type are skipped.
        for (Map.Entry<String, ?> entry : fromPreferences.getAll().entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value instanceof String) {
                toEditor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // SharedPreferences stores only string sets, so this unchecked cast holds for
                // values read from it.
                toEditor.putStringSet(key, (Set<String>) value);
            } else if (value instanceof Integer) {
                toEditor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                toEditor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                toEditor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                toEditor.putBoolean(key, (Boolean) value);
            }
        }
    }

}
