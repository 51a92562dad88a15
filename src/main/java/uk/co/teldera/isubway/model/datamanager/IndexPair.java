/*
 * Immutable pair of short from and to indexes, the value type that LineDetails reads back from its
 * linkMap.
 */
package uk.co.teldera.isubway.model.datamanager;

public final class IndexPair {
    public final short fromIndex;
    public final short toIndex;

    public IndexPair(short fromIndex, short toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }
}
