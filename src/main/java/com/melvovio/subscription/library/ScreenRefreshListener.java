/*
 * Callback a screen implements so another component can ask it to refresh.
 */
package com.melvovio.subscription.library;

public interface ScreenRefreshListener {
    void refresh();
}
