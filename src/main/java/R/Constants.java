/*
 * Holds a shared read-only set of two integer codes, 7 and 20.
 */
package R;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class Constants {
    public static final Set supportedCodes = SetsKt.setOf(new Integer[]{7, 20});
}
