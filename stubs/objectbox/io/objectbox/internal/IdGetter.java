// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
