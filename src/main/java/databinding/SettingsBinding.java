package databinding;

import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import uk.co.teldera.isubway.ui.view.SettingsRow;

/**
 * The views of the settings screen (layout fragment_settings), as SettingsFragment finds them.
 */
public final class SettingsBinding {
    public final ScrollView root;
    public final SettingsRow consentRow;
    public final SettingsRow aboutRow;
    public final TextView privacyText;
    public final SettingsRow mapCentreRow;
    public final SettingsRow notificationsRow;
    public final SettingsRow hiddenRow;
    public final SettingsRow rateRow;
    public final LinearLayout dialogRow;
    public final MaterialSwitch analyticsSwitch;
    public final SettingsRow shareRow;
    public final SettingsRow supportEmailRow;
    public final LinearLayout headerLayout;
    public final TextView versionText;

    public SettingsBinding(ScrollView root, SettingsRow consentRow, SettingsRow aboutRow, TextView privacyText,
            SettingsRow mapCentreRow, SettingsRow notificationsRow, SettingsRow hiddenRow, SettingsRow rateRow,
            LinearLayout dialogRow, MaterialSwitch analyticsSwitch, SettingsRow shareRow, SettingsRow supportEmailRow,
            LinearLayout headerLayout, TextView versionText) {
        this.root = root;
        this.consentRow = consentRow;
        this.aboutRow = aboutRow;
        this.privacyText = privacyText;
        this.mapCentreRow = mapCentreRow;
        this.notificationsRow = notificationsRow;
        this.hiddenRow = hiddenRow;
        this.rateRow = rateRow;
        this.dialogRow = dialogRow;
        this.analyticsSwitch = analyticsSwitch;
        this.shareRow = shareRow;
        this.supportEmailRow = supportEmailRow;
        this.headerLayout = headerLayout;
        this.versionText = versionText;
    }
}
