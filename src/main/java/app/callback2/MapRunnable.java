/*
 * Defers a static rc call that takes the stored Map: type 0 calls rc.b and any other type calls
 * rc.a. Only the reference is stored, so changes made to the map before run are seen.
 */
package app.callback2;

import com.inmobi.media.rc;

import java.util.Map;

public final class MapRunnable implements Runnable {
    public final int type;
    public final rc target;
    public final Map map;

    public MapRunnable(rc target, Map map, int type) {
        this.type = type;
        this.target = target;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                rc.b(target, map);
                return;
            default:
                rc.a(target, map);
                return;
        }
    }
}
