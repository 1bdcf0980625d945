package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, which is not served here. The whole tree is
 * read from the JSON file named by the system property {@code firebase.database.json}.
 */
public class FirebaseDatabase {
    public static final String PROPERTY_JSON_FILE = "firebase.database.json";
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
