/*
 * Bitmap LruCache whose limit is compared against sizeOf totals, so a 10,000-byte bitmap counts as
 * 9.
 */
package app.map.route;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    public BitmapCache(int i) {
        super(i);
    }

    // Entries are measured in kilobytes.
    @Override
    public final int sizeOf(Object obj, Object obj2) {
        return ((Bitmap) obj2).getByteCount() / 1024;
    }
}
