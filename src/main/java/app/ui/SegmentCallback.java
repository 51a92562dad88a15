/*
 * Holds the one RouteResultFragment it is given in two fields, host and fragment, both set from
 * the constructor argument.
 */
package app.ui;

/**
 * Links the journey detail's segment list back to its screen: the adapter reaches the screen's
 * view model (the chosen journey) and activity through it.
 */
public final class SegmentCallback {
    public final RouteResultFragment host;
    public final RouteResultFragment fragment;

    public SegmentCallback(RouteResultFragment host) {
        this.host = host;
        this.fragment = host;
    }
}
