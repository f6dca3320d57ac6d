// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

// The stand-in's store lives in memory: it needs neither the model nor the context (for files).
public class BoxStoreBuilder {
    final List<EntityInfo<?>> entityInfoList = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
    }

    public void entity(EntityInfo<?> entityInfo) {
        entityInfoList.add(entityInfo);
    }

    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    public BoxStore build() {
        return new BoxStore(this);
    }
}
