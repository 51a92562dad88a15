/*
 * Deferred task that centres the map on a stored station by calling showMapAt; both branches of
 * the switch make the same call, so action does not change the outcome.
 */
package app.geometry;

public final class MapDelayedRunnable implements Runnable {
    public final MapFragment fragment;
    public final int action;
    public final int stationId;

    /**
     * The station id is the second argument and the action the third, the reverse of the order in
     * which the fields are declared.
     */
    public MapDelayedRunnable(MapFragment mapFragment, int i, int i2) {
        this.action = i2;
        this.fragment = mapFragment;
        this.stationId = i;
    }

    @Override
    public final void run() {
        int i = this.action;
        MapFragment mapFragment = this.fragment;
        int i2 = this.stationId;
        switch (i) {
            case 0:
                mapFragment.showMapAt(i2);
                return;
            default:
                mapFragment.showMapAt(i2);
                return;
        }
    }
}
