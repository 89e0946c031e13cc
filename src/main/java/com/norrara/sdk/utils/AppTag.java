/*
 * Derives a short log tag from the simple name of the class that called into AppTag by walking the
 * current thread's stack trace. Classes call getAppTag from static field initializers, so the tag
 * is the declaring class's name.
 */
package com.norrara.sdk.utils;

public class AppTag {

    public static final String GLOBALTAG = "FA.SDK.";

    public static String getAppTag_OLD() {
        StackTraceElement[] stackTraceElements =  Thread.currentThread().getStackTrace();

        int i;
        // Stops at the first AppTag frame and moves one frame further, to the caller. If no AppTag
        // frame is found, i ends past the array.
        for (i = 1; i < stackTraceElements.length; i++) {
            if (AppTag.class.getName().equals(stackTraceElements[i].getClassName())) {
                i = i + 1;
                break;
            }
        }

        if (i >= stackTraceElements.length) {
            return GLOBALTAG;
        }

        String fullClassName = stackTraceElements[i].getClassName();

        String TAG = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

        TAG = GLOBALTAG + TAG;

        // With the prefix added, tags over 26 characters become the first 24 plus "..", which is
        // 26 in total.
        if (TAG.length() > 26) {
            return TAG.substring(0, 24) + "..";
        }
        return TAG;
    }

    public static String getAppTag() {


        StackTraceElement[] stackTraceElements =  Thread.currentThread().getStackTrace();

        int i;
        for (i = 1; i < stackTraceElements.length; i++) {
            if (AppTag.class.getName().equals(stackTraceElements[i].getClassName())) {
                i = i + 1;
                break;
            }
        }

        if (i >= stackTraceElements.length) {
            return "[UNDEFINED]";
        }

        String fullClassName = stackTraceElements[i].getClassName();

        String TAG = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

        // A 25-character name becomes its first 21 characters plus "..", so results never exceed
        // 23 characters.
        if (TAG.length() > 23) {
            return TAG.substring(0, 21) + "..";
        }
        return TAG;
    }

    public static void main (String [] args) {

        System.out.println(getAppTag());

    }


}
