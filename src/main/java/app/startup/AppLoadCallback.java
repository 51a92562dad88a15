/*
 * A single callback with no arguments, fired when start-up checks finish.
 */
package app.startup;

/**
 * Told once the start-up purchase check has decided about onboarding and the upsell
 * (AppConfig.loadCallback, PurchaseUpdateListener).
 */
public interface AppLoadCallback {
    void onApplicationLoad();
}
