/*
 * Pairs a list source with a kind number into a list view whose fields never change; both are kept
 * exactly as passed.
 */
package adapters;

/** The view of a list source; kind says how it is shown. */
public final class ListAdapter implements ListView {
    public final ListSource source;
    public final int kind;

    public ListAdapter(ListSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}
