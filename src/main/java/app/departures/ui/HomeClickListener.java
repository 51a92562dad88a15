/*
 * Handles taps on the fixed cards of the line-status list, with mode choosing the action. The
 * actions are dismissing the widget upsell card, opening a web view activity, switching the
 * fragment to tab 1, showing notification settings, or dismissing the customise card. Each branch
 * first reads the adapter's fragment and does nothing when it is null, so taps made while no
 * fragment is set are ignored. The two dismiss branches write a preference flag before asking the
 * list to rebuild, so the dismissal also holds across launches.
 */
package app.departures.ui;

import app.ui.LineStatusFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import uk.co.teldera.isubway.ui.GenericWebViewActivity;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class HomeClickListener implements View.OnClickListener {
    public final LineStatusAdapter adapter;
    /**
     * Values 0 to 3 select specific actions; every other value runs the customise-dismiss branch.
     */
    public final int mode;

    public HomeClickListener(LineStatusAdapter adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0: {
                LineStatusFragment fragment = adapter.fragment;
                if (fragment != null) {
                    // Dismiss this card
                    fragment.getContext().getApplicationContext().getSharedPreferences("widget_enabled", 0)
                            .edit().putBoolean("widget_upsell_dismissed", true).apply();

                    // Update the adapter to hide the card
                    fragment.adapter.showHint = false;
                    fragment.adapter.refreshItems(); // Refresh the list

                }
            }
            break;

            case 1: {
                if (adapter.fragment != null) {
                    Fragment parent = adapter.fragment;
                    // The same string is used as both the analytics label and the page title.
                    String title = adapter.context.getString(2131952711);

                    Intent intent = new Intent(parent.getActivity(), GenericWebViewActivity.class);
                    intent.putExtra("analytics", title);
                    intent.putExtra("title", title);
                    intent.putExtra("js_enabled", true);
                    intent.putExtra("zoom_enabled", false);
                    intent.putExtra("zoom_controls", false);
                    intent.putExtra("url", "https://widgets.example/widgets-android/?c=webview&amp;p=android");

                    parent.startActivity(intent);
                }
            }
            break;

            case 2: {
                LineStatusFragment fragment = adapter.fragment;
                if (fragment != null) {

                    fragment.selectTab(1);
                }
            }
            break;

            case 3: {
                Fragment parent = adapter.fragment;
                if (parent != null) {
                    // Opens the notification settings screen with from_settings set to false; the
                    // cast below requires the hosting activity to be a HomeActivity.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_settings", false);
                    ((HomeActivity) parent.getActivity()).showFragment("NotificationSettings", bundle, null);
                }
            }
            break;

            default: {
                LineStatusFragment fragment = adapter.fragment;

                if( fragment != null) {
                    SharedPreferences prefs = fragment.getActivity().getSharedPreferences("LineStatus", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    // This persisted flag keeps the customise card dismissed, and refreshLines
                    // then rebuilds the list from the new state.
                    editor.putBoolean("customiseDismissed", true);
                    editor.apply();
                    fragment.refreshLines();
                }
            }
            break;
        }
    }
}
