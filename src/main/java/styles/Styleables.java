/*
 * Exposes the SettingsRow attribute array for reading styled attributes by index. The private
 * constructor blocks instances.
 */
package styles;

import uk.co.teldera.isubway.R;

/**
 * Attribute sets of the app's own views (declare-styleable in res/values/attrs.xml).
 */
public final class Styleables {
    /** SettingsRow: 0 rowDivider, 1 rowIcon, 2 rowSubtitle, 3 rowTitle. */
    public static final int[] settingsRow = R.styleable.SettingsRow;

    private Styleables() {
    }
}
