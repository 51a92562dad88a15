/*
 * Lets an animation ask, for a progress value, whether the keyframes are empty, changed or cached,
 * and get the current keyframe and the progress range.
 */
package app.keyframes;

import com.airbnb.lottie.value.Keyframe;

/**
 * The keyframes of one animated value, as an animation asks for them while it runs.
 */
public interface KeyframeTrack {
    boolean isEmpty();

    boolean hasChangedAt(float progress);

    Keyframe currentItem();

    float startProgress();

    float endProgress();

    boolean isCachedAt(float progress);
}
