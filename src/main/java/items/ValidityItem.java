/*
 * Lets list code tell fixed items from the others.
 */
package items;

/** A list item that may be a fixed (static) one. */
public interface ValidityItem {
    boolean isStatic();
}
