/*
 * Declares one method that returns a holder's items as a raw, untyped List.
 */
package values;

import java.util.List;

/** A holder that lists its items (the parser base's list role). */
public interface Listing {
    List getItems();
}
