package com.google.firebase.database;

/**
 * Stand-in for the Realtime Database's read error (see FirebaseDatabase).
 */
public class DatabaseError {
    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
