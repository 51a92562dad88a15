/*
 * Interface for reading, binding and transforming the current MapLayer.
 */
package app.geometry;

public interface MapViewCallbacks {

    MapLayer getCurrent();

    void bindTo(MapLayer layer);

    MapLayer transform(MapLayer layer);
}
