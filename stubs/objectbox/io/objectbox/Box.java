// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

// One entity's rows in memory, by id; a row maps stored property ids to values. Calls hold the store's lock.
public class Box<T> {
    private static final AtomicLong CURSOR_HANDLES = new AtomicLong();

    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
    }

    // The generated cursor hands the values to Cursor's collect calls and writes the id back.
    public long put(T entity) {
        synchronized (store) {
            Cursor<T> cursor = entityInfo.getCursorFactory().createCursor(null, CURSOR_HANDLES.incrementAndGet(), store);
            try {
                return cursor.put(entity);
            } finally {
                cursor.close();
            }
        }
    }

    // Called within put, under the lock. Key 0 asks for a new id (1, 2, 3...); an existing id's row is replaced.
    long store(long key, Map<Integer, Object> row) {
        long id = key != 0 ? key : lastId + 1;
        lastId = Math.max(lastId, id);
        row.put(entityInfo.getIdProperty().id, id);
        rows.put(id, row);
        return id;
    }

    public List<T> getAll() {
        return internalFind(new HashMap<>());
    }

    public boolean remove(T entity) {
        synchronized (store) {
            return rows.remove(entityInfo.getIdGetter().getId(entity)) != null;
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, 0, entityInfo.getDbName());
    }

    // For Query: the entities whose stored numbers equal the given ones (by property id), by id.
    public List<T> internalFind(Map<Integer, Long> equal) {
        synchronized (store) {
            List<T> found = new ArrayList<>();
            for (Map<Integer, Object> row : rows.values()) {
                if (equal.entrySet().stream().allMatch(condition -> row.get(condition.getKey()) instanceof Number number
                        && number.longValue() == condition.getValue())) {
                    found.add(read(row));
                }
            }
            return found;
        }
    }

    // A new entity from the no-argument constructor; each stored value goes to the field its property
    // (found by property id among the entity's properties) names.
    private T read(Map<Integer, Object> row) {
        try {
            T entity = entityInfo.getEntityClass().getDeclaredConstructor().newInstance();
            for (Property<T> property : entityInfo.getAllProperties()) {
                Object value = row.get(property.id);
                if (value != null) {
                    Field field = entityInfo.getEntityClass().getDeclaredField(property.name);
                    field.setAccessible(true);
                    field.set(entity, field.getType() == int.class ? ((Number) value).intValue() : value);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + entityInfo.getEntityName(), e);
        }
    }
}
