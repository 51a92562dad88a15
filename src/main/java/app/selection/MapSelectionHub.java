/*
 * Keeps one shared list of PositionListener objects and forwards each selected position to all of
 * them in registration order. Callers get the single hub from getInstance, register when a map
 * starts showing and unregister when it stops; onItemSelected then reaches whichever maps are
 * registered at that moment.
 */
package app.selection;

import java.util.concurrent.CopyOnWriteArrayList;

import app.route2.PositionListener;

/**
 * Hands the step that the user picks on the route result screen to the maps that show the route
 * (the subway map and the street map page), which register while they are shown.
 */
public final class MapSelectionHub {
    private static MapSelectionHub instance;

    private final CopyOnWriteArrayList<PositionListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized MapSelectionHub getInstance() {
        if (instance == null) {
            instance = new MapSelectionHub();
        }
        return instance;
    }

    public void register(PositionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(PositionListener listener) {
        listeners.remove(listener);
    }

    public void onItemSelected(int position) {
        for (PositionListener listener : listeners) {
            listener.onItemSelected(position);
        }
    }
}
