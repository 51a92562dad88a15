/*
 * A mutable pair, both 0 until set; MapRect adds them to its origin.
 */
package app.geometry;

/**
 * A width and height in map pixels.
 */
public final class MapSize {
    public int width;
    public int height;
}
