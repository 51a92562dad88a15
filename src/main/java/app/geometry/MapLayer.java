/*
 * A mutable point with a zoom level. The copy constructor gives an independent copy, and the
 * no-argument constructor starts at 0, 0, zoom 0.
 */
package app.geometry;

/**
 * A point on the tiled map, in map pixels at the given zoom level.
 */
public final class MapLayer {
    public int x;
    public int y;
    public int zoom;

    public MapLayer() {
    }

    public MapLayer(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public MapLayer(MapLayer other) {
        this(other.x, other.y, other.zoom);
    }
}
