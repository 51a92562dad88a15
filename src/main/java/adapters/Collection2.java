/*
 * Declares a list that builds a view of itself from a view spec and reports whether it is empty.
 */
package adapters;

/** A list that can make a view of itself and tell whether it is empty. */
public interface Collection2 {
    ListView createView(ViewSpec viewSpec);

    boolean isEmpty();
}
