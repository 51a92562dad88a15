/*
 * A mutable holder pairing a text resource id, a drawable and a background color.
 */
package app.config;

import android.graphics.drawable.Drawable;

public final class IconSpec {
    public int textRes;
    public Drawable icon;
    public int backgroundColor;
}
