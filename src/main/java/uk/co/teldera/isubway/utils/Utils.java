/*
 * Holds only the tile resolution enum, in the order HIGH, XHIGH, XXHIGH that values() and
 * ordinal() follow.
 */
package uk.co.teldera.isubway.utils;

public final class Utils {
    private Utils() {
    }

    /**
     * The sets of map tiles a map config may offer; each name is the config's key for its set.
     */
    public enum TileResolution {
        HIGH,
        XHIGH,
        XXHIGH
    }
}
