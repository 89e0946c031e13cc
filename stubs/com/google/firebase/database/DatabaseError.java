/*
 * Stand-in for the Firebase client's error of a cancelled read (see FirebaseDatabase); the
 * stand-in never cancels one.
 */
package com.google.firebase.database;

public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;

    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    public static DatabaseError fromCode(int code) {
        return new DatabaseError(code);
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: code " + code);
    }
}
