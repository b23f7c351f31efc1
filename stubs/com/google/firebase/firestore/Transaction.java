// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Transaction {

    // Writes are only recorded here; FirebaseFirestore.runTransaction commits them
    // once the function has returned normally.
    private final WriteBatch writes;

    Transaction(WriteBatch writes) {
        this.writes = writes;
    }

    /**
     * A read after update() sees stored data here; the library forbids reads after writes.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.firestore.read(documentRef.path));
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        writes.update(documentRef, field, value);
        return this;
    }

    public interface Function<TResult> {
        @Nullable
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }
}
