// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox.query;

import io.objectbox.Box;

import java.util.List;
import java.util.Map;

public class Query<T> {
    private final Box<T> box;
    private final Map<Integer, Long> equal;

    Query(Box<T> box, Map<Integer, Long> equal) {
        this.box = box;
        this.equal = equal;
    }

    // All matches, in id order.
    public List<T> find() {
        return box.internalFind(equal);
    }

    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }
}
