// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.HashMap;
import java.util.Map;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final Map<Integer, Long> equal = new HashMap<>();

    public QueryBuilder(Box<T> box, long storeHandle, String entityName) {
        this.box = box;
    }

    // Matches the property's stored number; ints compare as longs.
    public QueryBuilder<T> equal(Property<T> property, long value) {
        equal.put(property.id, value);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new HashMap<>(equal));
    }
}
