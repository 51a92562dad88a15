/*
 * Static forwarder with no instances: Analytics.findChildViewById does the whole lookup, and its
 * result is returned unchanged.
 */
package app.ui.compat;

import android.view.View;

import app.analytics.Analytics;

/** The view look-up of the screens that bind their views by hand (Analytics.findChildViewById). */
public final class ViewLookup {
    private ViewLookup() {
    }

    /** The descendant of root with this id, or null. */
    public static View findChildViewById(int id, View root) {
        return Analytics.findChildViewById(id, root);
    }
}
