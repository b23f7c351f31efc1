// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class FirebaseFirestore {

    /**
     * One in-memory store per process; nothing is persisted or shared between devices, unlike the
     * library.
     */
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Documents by path ("collection/id"); each one maps field names to normalised values.
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {}

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    // The function runs on a worker thread, as the real SDK does; the caller waits for it,
    // so the returned Task is already complete. Its writes apply only if it returns normally.
    public <T> Task<T> runTransaction(final Transaction.Function<T> function) {
        FutureTask<T> work = new FutureTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                synchronized (FirebaseFirestore.this) {
                    WriteBatch writes = new WriteBatch(FirebaseFirestore.this);
                    T result = function.apply(new Transaction(writes));
                    Task<Void> committed = writes.commit();
                    if (!committed.isSuccessful()) {
                        throw committed.getException();
                    }
                    return result;
                }
            }
        });
        new Thread(work, "firestore-transaction").start();
        // work.get() blocks the calling thread, even the main thread, and a failed function is not
        // retried; the library's runTransaction returns at once and retries on contention.
        try {
            return Tasks.forResult(work.get());
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            return Tasks.forException(cause instanceof Exception ? (Exception) cause : new RuntimeException(cause));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Tasks.forException(e);
        }
    }

    // Returns a private copy of the document's data, or null when there is no such document.
    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : normalise(data);
    }

    synchronized void write(Map<String, Map<String, Object>> changed) {
        documents.putAll(changed);
    }

    // Deep copy in stored form: whole numbers as Long, others as Double, lists as ArrayList,
    // maps as HashMap, and any other object (a bean) as a map of its bean properties.
    @SuppressWarnings("unchecked")
    static <T> T normalise(Object value) {
        Object copy;
        if (value == null || value instanceof String || value instanceof Boolean) {
            copy = value;
        } else if (value instanceof Double || value instanceof Float) {
            copy = ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            copy = ((Number) value).longValue();
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(normalise(item));
            }
            copy = list;
        } else if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalise(entry.getValue()));
            }
            copy = map;
        } else {
            // A Date or DocumentReference also lands here and is stored as a map of its getters,
            // where the library stores them as native values.
            copy = beanProperties(value);
        }
        return (T) copy;
    }

    // getX() and isX() (boolean) give the property "x"; getClass() is not a property.
    private static Map<String, Object> beanProperties(Object bean) {
        Map<String, Object> map = new HashMap<>();
        // Only public getters are read, and public fields and @Exclude are ignored; a bean without
        // getters gives an empty map, where the library throws.
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            int prefix = name.startsWith("get") ? 3
                    : name.startsWith("is") && (type == boolean.class || type == Boolean.class) ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || name.equals("getClass") || type == void.class
                    || method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            try {
                String field = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                map.put(field, normalise(method.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not read " + name + " of " + bean.getClass().getName(), e);
            }
        }
        return map;
    }
}
