/*
 * Hosts the ad log list by inflating a layout and, on first creation only, placing an
 * AdLogListFragment into a container view.
 */
package com.melvovio.advertising.adlogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.AppCompatActivity;

public final class LogViewerActivity extends AppCompatActivity {
    @Override 
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558436);
        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the fragment itself. Replacing it again would discard the restored fragment and
        // its state.
        if (bundle == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(2131362423, new AdLogListFragment(), null);
            transaction.commit();
        }
    }
}
