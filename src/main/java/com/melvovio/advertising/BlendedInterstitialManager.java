/*
 * No instances can be made; the class only scopes InteractionType, which code names as
 * BlendedInterstitialManager.InteractionType. Its values are plain constants with no fields or
 * methods of their own.
 */
package com.melvovio.advertising;

/**
 * The kinds of user interaction that the blended interstitial logic
 * (app.consent.BlendedInterstitialManager.handleUserInteraction) reacts to.
 */
public final class BlendedInterstitialManager {

    /**
     * Private and empty, so no code outside the class can create an instance.
     */
    private BlendedInterstitialManager() {
    }

    /**
     * Declaration order fixes ordinals, so reordering changes any ordinal-based switch or stored
     * value.
     */
    public enum InteractionType {
        // major and minor grouped by point of generation thereunder
        MAJOR_INTERACTION, // e.g., click on next time button or adding a new departure
        MINOR_INTERACTION, // e.g., clicking select on a station or any click not in header, bottom app menu, or modal
        BLOCKED_MODE, // all of major/minor interactions, so long as not part of a summary section or modal (e.g., onboard)
        TIMER, // e.g., time since last ad
        UNBLOCK; // e.g., buy ad free or leave blocked mode
    }
}
