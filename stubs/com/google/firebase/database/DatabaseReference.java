/*
 * Stand-in for the Firebase client's reference to a node of the database (see FirebaseDatabase).
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;

public class DatabaseReference {
    private final JsonElement root;
    private final String path;

    DatabaseReference(JsonElement root, String path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(root, path + "/" + childPath);
    }

    /**
     * Hands the listener the node as it is now.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // Calls back at once on the caller's thread, unlike Firebase, which delivers the event
        // later on the main thread.
        listener.onDataChange(snapshot());
    }

    /**
     * Hands the listener the node as it is now; as nothing writes to the database, no later
     * change follows.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listener.onDataChange(snapshot());
        return listener;
    }

    /**
     * Nothing to detach: a listener hears no change after it was added.
     */
    public void removeEventListener(ValueEventListener listener) {
    }

    private DataSnapshot snapshot() {
        JsonElement node = root;
        String key = null;
        // Empty segments, as in "fgs_android/lsg_v1/" + "/DE/phone/", are skipped.
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            key = segment;
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(segment) : null;
        }
        return new DataSnapshot(key, node);
    }
}
