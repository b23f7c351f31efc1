// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    // One recorded write: a whole document (field == null) or one field of an existing one.
    private static class Write {
        final String path;
        final String field;
        final Object value;

        Write(String path, String field, Object value) {
            this.path = path;
            this.field = field;
            this.value = value;
        }
    }

    private final FirebaseFirestore firestore;
    private final List<Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        Object document = FirebaseFirestore.normalise(data);
        if (!(document instanceof Map)) {
            throw new IllegalArgumentException("A document must be a map or a bean, got: " + data);
        }
        writes.add(new Write(documentRef.path, null, document));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value) {
        writes.add(new Write(documentRef.path, field, FirebaseFirestore.normalise(value)));
        return this;
    }

    // All or nothing: an update of a missing document fails the Task and applies no write.
    public Task<Void> commit() {
        // A batch can be committed more than once here; the library throws on a second commit.
        synchronized (firestore) {
            Map<String, Map<String, Object>> changed = new HashMap<>();
            for (Write write : writes) {
                Map<String, Object> document;
                if (write.field == null) {
                    document = FirebaseFirestore.normalise(write.value);
                } else {
                    document = changed.containsKey(write.path) ? changed.get(write.path) : firestore.read(write.path);
                    if (document == null) {
                        return Tasks.forException(new FirebaseFirestoreException(
                                "No document to update: " + write.path, FirebaseFirestoreException.Code.NOT_FOUND));
                    }
                    // A dotted field such as "stats.wins" becomes a top-level key here, where the
                    // library updates the nested field.
                    document.put(write.field, FirebaseFirestore.normalise(write.value));
                }
                changed.put(write.path, document);
            }
            firestore.write(changed);
        }
        return Tasks.forResult(null);
    }
}
