package app.listeners;

import android.app.ActivityManager;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * Helper for WindowInsets, insets animation and process exit info calls.
 */
public abstract class WindowInsetsHelper {

    /**
     * Display cutout inset type mask.
     */
    private static final int DISPLAY_CUTOUT_TYPE = 128;

    /**
     * System gestures inset type mask.
     */
    private static final int SYSTEM_GESTURES_TYPE = 16;

    /**
     * Get display cutout insets from WindowInsets.
     */
    public static Insets getDisplayCutoutInsets(WindowInsets windowInsets) {
        // getInsets(int) and the other typed-inset calls here exist only from API 30, so callers
        // must gate on the SDK level, as OnboardingInsetsListener does.
        return windowInsets.getInsets(DISPLAY_CUTOUT_TYPE);
    }

    /**
     * Get system gesture insets from WindowInsets.
     */
    public static Insets getSystemGestureInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(SYSTEM_GESTURES_TYPE);
    }

    /**
     * Get system bar insets from WindowInsets.
     */
    public static Insets getSystemBarInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(WindowInsets.Type.systemBars());
    }

    /**
     * Create bounds for WindowInsetsAnimation.
     */
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        // lowerBound and upperBound are the smallest and largest insets the animation can reach.
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }

    /**
     * Create WindowInsetsAnimation.
     */
    public static WindowInsetsAnimation createAnimation(
            int typeMask, Interpolator interpolator, long durationMillis) {
        // typeMask names the inset types being animated. durationMillis is the expected length in
        // milliseconds.
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /**
     * Set insets on WindowInsets.Builder.
     */
    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    /**
     * Get historical process exit reasons from ActivityManager.
     */
    public static List<android.app.ApplicationExitInfo> getHistoricalProcessExitReasons(
            ActivityManager activityManager) {
        // A null package, pid 0 and max 0 request every recorded exit reason for the calling
        // package.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    /**
     * Get up to ten historical process exit reasons for a specific package.
     */
    public static List<android.app.ApplicationExitInfo> getHistoricalProcessExitReasonsForProcess(
            ActivityManager activityManager, String processName) {
        // pid 0 applies no process filter. At most ten entries come back, newest first.
        return activityManager.getHistoricalProcessExitReasons(processName, 0, 10);
    }

    /**
     * Does nothing.
     */
    public static void noOp() {
    }
}
