package com.melvovio.advertising.adlogs;

import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import i.n_2;

public final class LogViewerActivity extends n_2 {
    @Override 
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558436);
        // Only on first creation; after recreation the fragment manager restores the existing
        // LogListFragment, so adding it again would duplicate it.
        if (bundle == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            BackStackRecord transaction = new BackStackRecord(supportFragmentManager);
            transaction.d(2131362423, new LogListFragment(), null);
            transaction.f(false);
        }
    }
}
