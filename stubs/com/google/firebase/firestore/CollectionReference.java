// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("A document path must be a non-empty string, got: " + documentPath);
        }
        // Slashes in documentPath go unchecked here; the library rejects paths with an odd segment
        // count.
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
