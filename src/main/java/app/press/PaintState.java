/*
 * Mutable holder of a bitmap, three paints, text values and display numbers, with no behaviour of
 * its own.
 */
package app.press;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class PaintState {
    public Bitmap bitmap;
    public int height;
    public String tag;
    public String label;
    public String subtitle;
    public int index;
    public Paint fillPaint;
    public Paint strokePaint;
    public int alpha;
    public boolean visible;
    public Paint textPaint;
}
