/*
 * Stand-in for the Firebase client's exception of a database error (see DatabaseError).
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
