/*
 * Holds an origin point and a size, both created with the rectangle and never replaced, though
 * their fields can change.
 */
package app.geometry;

/**
 * A rectangle on the tiled map: its top-left origin and its size, in map pixels. width() and
 * height() give the right and bottom edges.
 */
public final class MapRect {
    public final MapLayer origin = new MapLayer();
    public final MapSize size = new MapSize();

    public MapRect() {
    }

    public MapRect(int width, int height) {
        size.width = width;
        size.height = height;
    }

    /**
     * Gives the right edge, not the width: an origin.x of 100 and a width of 256 give 356.
     */
    public int width() {
        return origin.x + size.width;
    }

    public int height() {
        return origin.y + size.height;
    }

    public int getBottom() {
        return height();
    }
}
