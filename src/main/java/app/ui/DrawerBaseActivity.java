/*
 * Base activity that owns the navigation drawer and its up-arrow toggle, and keeps track of which
 * drawer menu item is selected and which fragment tag is attached. Both selectedItem and
 * attachedTag are written to the saved-state bundle in onSaveInstanceState and read back in
 * onCreate, so they survive recreation. findAttachedFragment looks up the fragment by that tag.
 * Nothing here assigns drawerLayout, drawerToggle or mxDrawerLayout: closeDrawer, isDrawerOpen,
 * selectMenuItem and the toggle callbacks check for null, but toggleDrawer does not. onStart
 * reports the current orientation to analytics on every start.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import app.analytics.Analytics;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;

public abstract class DrawerBaseActivity extends AppCompatActivity {
    public DrawerLayout drawerLayout;
    public String attachedTag;
    public int selectedItem;
    public DrawerArrowToggleListener drawerToggle;
    public MXDrawerLayout mxDrawerLayout;

    public final void closeDrawer() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            // Any Exception thrown by closeDrawers is printed and swallowed, so callers never see
            // it.
            try {
                drawerLayout.closeDrawers();
            } catch (Exception e10) {
                e10.printStackTrace();
            }
        }
    }

    public final Fragment findAttachedFragment() {
        return getSupportFragmentManager().findFragmentByTag(this.attachedTag);
    }

    public final boolean isDrawerOpen() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            // 8388611 is Gravity.START
            if (drawerLayout.isDrawerOpen(8388611)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike closeDrawer and isDrawerOpen, this has no null check, so drawerLayout must be set
     * before it is called.
     */
    public final void toggleDrawer() {
        if (!this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.openDrawer(8388611);
        } else {
            this.drawerLayout.closeDrawer(8388611);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The bundle is null on a first launch, which leaves selectedItem at 0 and attachedTag at
        // null. The keys match the ones written in onSaveInstanceState.
        if (bundle != null) {
            this.selectedItem = bundle.getInt("selected-item");
            this.attachedTag = bundle.getString("attached-tag");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        DrawerArrowToggleListener drawerArrowToggleListener = this.drawerToggle;
        boolean handled = true;
        // 16908332 is android.R.id.home, the action-bar home/up button. Only that item is handled
        // here, and only when a toggle exists. Every other item goes to the superclass, and false
        // is returned only if the superclass declines it.
        if (drawerArrowToggleListener != null && menuItem != null && menuItem.getItemId() == 16908332) {
            DrawerLayout drawerLayout = drawerArrowToggleListener.drawerLayout;
            int lockMode = drawerLayout.getDrawerLockMode(8388611);
            // Lock mode 2 keeps the drawer open, lock mode 1 keeps it closed
            if (drawerLayout.isDrawerVisible(8388611) && lockMode != 2) {
                drawerLayout.closeDrawer(8388611);
            } else if (lockMode != 1) {
                drawerLayout.openDrawer(8388611);
            }
        } else if (!super.onOptionsItemSelected(menuItem)) {
            handled = false;
        }
        return handled;
    }

    @Override
    public final void onPostCreate(Bundle bundle) {
        final boolean drawerOpen;

        // This brings the toggle in line with the drawer state after restoration. Arrow progress
        // 1.0 marks the drawer as open and 0.0 as closed. The accessibility description is
        // closeDescRes while the drawer is open and openDescRes while it is closed.
        super.onPostCreate(bundle);
        DrawerArrowToggleListener drawerArrowToggleListener = this.drawerToggle;
        if (drawerArrowToggleListener != null) {
            DrawerLayout drawerLayout = drawerArrowToggleListener.drawerLayout;
            boolean homeAsUpShown = false;
            if (drawerLayout.isDrawerOpen(8388611)) {
                drawerArrowToggleListener.setArrowProgress(1.0f);
            } else {
                drawerArrowToggleListener.setArrowProgress(0.0f);
            }
            if (drawerLayout.isDrawerOpen(8388611)) {
                drawerOpen = true;
            } else {
                drawerOpen = false;
            }
            int descriptionRes = drawerArrowToggleListener.closeDescRes;
            if (!drawerOpen) {
                descriptionRes = drawerArrowToggleListener.openDescRes;
            }
            boolean arrowFlipped = drawerArrowToggleListener.arrowFlipped;
            ActionBarDrawerToggle.Delegate toggleDelegate = drawerArrowToggleListener.toggleDelegate;
            // The warning is logged at most once per toggle, because arrowFlipped is set to true
            // the first time the navigation icon is found hidden, and the check is skipped after
            // that.
            if (!arrowFlipped) {
                // The home-as-up indicator is shown
                if (toggleDelegate.isNavigationVisible()) {
                    homeAsUpShown = true;
                }
                if (!homeAsUpShown) {
                    Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                    drawerArrowToggleListener.arrowFlipped = true;
                }
            }
            DrawerArrowDrawable arrowDrawable = drawerArrowToggleListener.arrowDrawable;
            toggleDelegate.setActionBarUpIndicator(arrowDrawable, descriptionRes);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("selected-item", this.selectedItem);
        bundle.putString("attached-tag", this.attachedTag);
    }

    @Override
    public void onStart() {
        String str;
        super.onStart();
        HashMap hashMap = new HashMap();
        // Configuration.orientation 1 is ORIENTATION_PORTRAIT. Any other value, including 0
        // (undefined), is reported as LANDSCAPE.
        if (getResources().getConfiguration().orientation == 1) {
            str = "PORTRAIT";
        } else {
            str = "LANDSCAPE";
        }
        hashMap.put("Orientation_Change", str);
        Analytics.logEventWithParams("Orientation_Change", hashMap);
    }

    public final void selectMenuItem(int itemId) {
        // Once the activity is destroyed the call does nothing and selectedItem keeps its old
        // value. Otherwise the stored selection is updated even when mxDrawerLayout is null.
        if (isDestroyed()) {
            return;
        }
        MXDrawerLayout mXDrawerLayout = this.mxDrawerLayout;
        if (mXDrawerLayout != null) {
            mXDrawerLayout.setSelectedMenuItem(itemId);
        }
        this.selectedItem = itemId;
    }
}
