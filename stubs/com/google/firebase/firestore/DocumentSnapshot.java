// Stand-in for Cloud Firestore: an in-memory document database for this app's runs and tests.
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {

    // This snapshot's own copy of the document's data; null when the document does not exist.
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public Double getDouble(String field) {
        Object value = get(field);
        return value == null ? null : ((Number) value).doubleValue();
    }

    // Builds a new object with its no-argument constructor, then calls setX(value) for each
    // stored field "x" that has a one-argument setter.
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        try {
            T object = valueType.getConstructor().newInstance();
            // Only public setters are used; public fields and annotations such as @PropertyName
            // are ignored, where the library's mapper uses both.
            for (Method method : valueType.getMethods()) {
                String name = method.getName();
                if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1) {
                    String field = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (data.containsKey(field)) {
                        method.invoke(object, convert(data.get(field), method.getGenericParameterTypes()[0]));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not build a " + valueType.getName() + " from " + data, e);
        }
    }

    private static Object convert(Object value, Type type) {
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : Object.class;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (raw == int.class || raw == Integer.class) {
                return number.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return number.longValue();
            } else if (raw == double.class || raw == Double.class) {
                return number.doubleValue();
            } else if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            }
        } else if (value instanceof List && raw.isAssignableFrom(ArrayList.class)) {
            Type element = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, element));
            }
            return list;
        } else if (value instanceof Map) {
            // A stored map stays a HashMap even when the setter takes a bean, so invoke fails; the
            // library builds nested objects.
            return FirebaseFirestore.normalise(value);
        }
        return value;
    }
}
