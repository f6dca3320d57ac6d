// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

// An in-memory store: its rows live only as long as this instance, nothing is written to disk (the
// host runs one app, so one store, per test). Its monitor is the one lock every Box call holds, so
// the main thread and background tasks can share it.
public class BoxStore {
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private boolean closed;

    BoxStore(BoxStoreBuilder builder) {
        for (EntityInfo<?> entityInfo : builder.entityInfoList) {
            boxes.put(entityInfo.getEntityClass(), new Box<>(this, entityInfo));
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return box;
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
