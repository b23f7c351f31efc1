// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    /**
     * Only two codes, and no getCode(), unlike the library.
     */
    public enum Code { ABORTED, NOT_FOUND }

    public FirebaseFirestoreException(String message, Code code) {
        super(code + ": " + message);
    }
}
