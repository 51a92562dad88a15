package app.config;

/**
 * Marks the screen (HomeActivity) that is told when the ad set-up is ready
 * (TaggedAdapter.setReadyListener; StartupTask calls it back).
 */
public interface ReadyListener {
}
