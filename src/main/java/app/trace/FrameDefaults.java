/*
 * Static AppConfig holders: a settable current value and a constant default.
 */
package app.trace;

import app.config.AppConfig;

public abstract class FrameDefaults {

    public static AppConfig currentFrame;

    public static final AppConfig emptyFrame = new AppConfig(null, 3, null, null);
}
