// Stands in for ObjectBox on machines whose native library no registry serves (Arm).
package io.objectbox;

// Only a type for the generated cursor factories: the stand-in has no transactions (each Box call
// holds the store's lock) and gives its cursors none (null).
public class Transaction {
}
