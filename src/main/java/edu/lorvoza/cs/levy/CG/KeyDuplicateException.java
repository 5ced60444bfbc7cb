/*
 * Checked exception with a fixed message for a repeated key.
 */
package edu.lorvoza.cs.levy.CG;

/** Thrown when a key is inserted into a KDTree that holds it already. */
public class KeyDuplicateException extends Exception {

    public KeyDuplicateException() {
        super("Key already in tree");
    }
}
