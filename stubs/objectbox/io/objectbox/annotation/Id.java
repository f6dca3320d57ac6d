// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox.annotation;

public @interface Id {
}
