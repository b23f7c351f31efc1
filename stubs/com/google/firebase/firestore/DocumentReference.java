// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        // The Task is already complete here, where the library's completes later.
        return Tasks.forResult(new DocumentSnapshot(firestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return firestore.batch().set(this, data).commit();
    }

    public Task<Void> update(String field, Object value) {
        return firestore.batch().update(this, field, value).commit();
    }
}
