/*
 * Stand-in for the Firebase client's error of a cancelled read (see FirebaseDatabase); the
 * stand-in never cancels one.
 */
package com.google.firebase.database;

public class DatabaseError {
}
