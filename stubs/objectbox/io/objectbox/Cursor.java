// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// A generated cursor puts an entity by passing its values with its handle to the static collect
// calls; the open cursor of that handle gathers them into a row, stored in the Box on COMPLETE.
public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final long cursor;
    protected final EntityInfo<T> entityInfo;
    protected final BoxStore boxStoreForEntities;
    private Map<Integer, Object> row;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.entityInfo = entityInfo;
        this.boxStoreForEntities = boxStore;
        OPEN.put(cursor, this);
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    public void close() {
        OPEN.remove(cursor);
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags, int id1, String value1, int id2, String value2, int id3, String value3, int id4, String value4) {
        return collect(cursor, keyIfComplete, flags, id1, value1, id2, value2, id3, value3, id4, value4);
    }

    protected static long collect004000(long cursor, long keyIfComplete, int flags, int id1, long value1, int id2, long value2, int id3, long value3, int id4, long value4) {
        return collect(cursor, keyIfComplete, flags, id1, value1, id2, value2, id3, value3, id4, value4);
    }

    // Property ids and values in pairs, an id of 0 skipped; returns the row's id once complete.
    private static long collect(long handle, long key, int flags, Object... idsAndValues) {
        Cursor<?> open = OPEN.get(handle);
        if ((flags & PUT_FLAG_FIRST) != 0 || open.row == null) {
            open.row = new HashMap<>();
        }
        for (int i = 0; i < idsAndValues.length; i += 2) {
            if ((Integer) idsAndValues[i] != 0) {
                open.row.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
            }
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        Map<Integer, Object> complete = open.row;
        open.row = null;
        return open.boxStoreForEntities.boxFor(open.entityInfo.getEntityClass()).store(key, complete);
    }
}
