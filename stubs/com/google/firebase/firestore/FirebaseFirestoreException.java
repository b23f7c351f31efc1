// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
