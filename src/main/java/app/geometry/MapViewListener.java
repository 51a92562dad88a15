package app.geometry;

/**
 * The host of a TileView: it names the map to draw and hears the view's touches.
 */
public interface MapViewListener {

    /** The index of the map config to draw. */
    int getMapId();

    /** A tap at a point of the map, at the given zoom level. */
    void onTap(int x, int y, int zoom);

    /** A drag or pinch has started. */
    void onGestureStart();

    /** The drag or pinch has ended. */
    void onGestureEnd();
}
