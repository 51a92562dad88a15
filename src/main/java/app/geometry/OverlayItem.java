/*
 * A plain mutable record; every field starts at 0, so an item left unset has kind 0.
 */
package app.geometry;

/**
 * A point drawn by the map overlay: its position in map pixels, its kind (-1 is not drawn) and the
 * step of its pulse animation.
 */
public class OverlayItem {
    public int x;
    public int y;
    public int kind;
    public int step;
}
