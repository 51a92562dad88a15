/*
 * Shows a late-night popup with three buttons, each logging its choice and closing the popup.
 * Do-not-show-again stores a permanent noMoreLateNight flag in the LateNightPreferences shared
 * preferences. OK-thanks stores the current time there as checkedLateNightTime. The bus button
 * opens an external app, or its store page when that app is not installed.
 */
package uk.co.teldera.isubway.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.utils.AppUtils;

public class LateNightActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.late_night_dialog_old);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.logScreen("LateNightActivity");
    }

    public void doNotShowAgainTapped(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("LateNightPreferences", MODE_PRIVATE).edit();
        editor.putBoolean("noMoreLateNight", true);
        editor.apply();

        Analytics.logEvent("LateNightPopup: Do not show again");

        finish();
    }

    public void busButtonClicked(View view) {
        Analytics.logEvent("LateNightPopup: Bus");

        // finish only schedules the close, so the launch below still runs using this activity as
        // context.
        finish();

        if (AppUtils.isPackageInstalled(this, "com.teldera.buslondon")) {
            AppUtils.launchExternalAppIntent(this,"com.teldera.buslondon", null, null);
        } else {
            AppUtils.launchUrl(this,"https://play.google.com/store/apps/details?id=com.teldera.buslondon&referrer=utm_source%3Dtubemapandroid%26utm_medium%3Ddeeplink%26utm_campaign%3Dtubemapandroid");
        }

    }

    public void okThanksButtonTapped(View view) {
        // Wall-clock milliseconds since the epoch, which overwrite any earlier stored time.
        long time = System.currentTimeMillis();

        SharedPreferences prefs = getSharedPreferences("LateNightPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("checkedLateNightTime", time);
        editor.apply();

        Analytics.logEvent("LateNightPopup: Show again later");
        finish();
    }
}
