/*
 * Handles switch changes for three kinds of owner, chosen by the kind passed at construction, with
 * owner cast to the matching type. Kind 0 expects a MultiModalViewHolder: it saves the new state
 * as "MultiModalEnabled" in "MultiModalPreferences" and, when the adapter has a callback, asks it
 * for multimodal results. Kind 1 expects a SettingsFragment and turns analytics on or off. Any
 * other kind passes the change to the owning Chip through LibraryAccess.
 */
package app.route2;

import app.ui.SettingsFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import app.callback2.LibraryAccess;

import analytics.FirebaseAnalyticsHelper;
import app.analytics.Analytics;

public final class SwitchChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public SwitchChangeListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean compoundButton) {
        switch (kind) {
            case 0: {
                HeaderAdapter settingsAdapter = ((MultiModalViewHolder) owner).settingsAdapter;
                // Mode 0 is Context.MODE_PRIVATE, the same file and key that MultiModalViewHolder
                // reads.
                SharedPreferences.Editor editor = settingsAdapter.context.getSharedPreferences("MultiModalPreferences", 0).edit();
                editor.putBoolean("MultiModalEnabled", compoundButton);
                editor.apply();
                if (settingsAdapter.callback != null) {
                    settingsAdapter.callback.requestMultiModalResults();
                }
                return;
            }
            case 1: {
                SettingsFragment fragment = (SettingsFragment) owner;
                if (compoundButton) {
                    Analytics.optIn(fragment.getActivity());
                    FirebaseAnalyticsHelper.getInstance().logSimpleEvent("Settings Analytics On");
                } else {
                    // Opting out logs its event first, while sending may still be allowed. It then
                    // clears UserOptedIn and canSendAnalytics, reinitialises Firebase and logs
                    // again. When getActivity() returns null, the stored flag and canSendAnalytics
                    // are left unchanged.
                    Context activity = fragment.getActivity();
                    FirebaseAnalyticsHelper.getInstance().logSimpleEvent("About_Analytics_OptOut");
                    FirebaseAnalyticsHelper tracker = FirebaseAnalyticsHelper.getInstance();
                    if (activity != null) {
                        SharedPreferences.Editor editor = activity.getSharedPreferences("Analytics", 0).edit();
                        editor.putBoolean("UserOptedIn", false);
                        editor.apply();
                        tracker.canSendAnalytics = false;
                    }
                    tracker.initFirebase(activity);
                    FirebaseAnalyticsHelper.getInstance().logSimpleEvent("Settings Analytics Off");
                }
                return;
            }
            default:
                LibraryAccess.call((Chip) owner, "lambda$new$0", buttonView, compoundButton);
                return;
        }
    }
}
