package app.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import app.analytics.Analytics;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class DrawerArrowToggleListener implements DrawerLayout.DrawerListener {
    public boolean arrowFlipped = false;
    public final androidx.appcompat.graphics.drawable.DrawerArrowDrawable arrowDrawable;
    public final int closeDescRes;
    public final androidx.appcompat.app.ActionBarDrawerToggle.Delegate toggleDelegate;
    public final int openDescRes;
    public final DrawerLayout drawerLayout;

    public DrawerArrowToggleListener(HomeActivity activity,
                                     DrawerLayout drawerLayout) {
        androidx.appcompat.app.ActionBarDrawerToggle.Delegate delegate = activity.getDrawerToggleDelegate();
        toggleDelegate = delegate;
        this.drawerLayout = drawerLayout;
        openDescRes = R.string.drawer_open;
        closeDescRes = R.string.drawer_close;
        arrowDrawable = new androidx.appcompat.graphics.drawable.DrawerArrowDrawable(toggleDelegate.getActionBarThemedContext());
        androidx.appcompat.widget.TintTypedArray upIndicator = androidx.appcompat.widget.TintTypedArray.obtainStyledAttributes(toggleDelegate.getActionBarThemedContext(), null, new int[]{androidx.appcompat.R.attr.homeAsUpIndicator});
        upIndicator.getDrawable(0);
        upIndicator.recycle();
    }

    public final void setArrowProgress(float arrowProgress) {


        // flip the arrow direction once the drawer is fully open or fully closed
        if (arrowProgress == 1f) {

            // Exact float comparisons: only 0 and 1, as passed from opened, closed or a clamped
            // slide, change the state. Intermediate values keep it as it is, and invalidateSelf
            // runs only on a change.
            arrowDrawable.setVerticalMirror(true);
        } else if (arrowProgress == 0f) {
            arrowDrawable.setVerticalMirror(false);
        }



        arrowDrawable.setProgress(arrowProgress);

    }

    @Override
    public final void onDrawerClosed(View drawerView) //when the drawer is closed, reset our arrow and update the action bar description
    {

        setArrowProgress(0f);

        // After closing, the description switches to openDescRes, and after opening to
        // closeDescRes.
        toggleDelegate.setActionBarDescription(openDescRes);
    }

    @Override
    public final void onDrawerOpened(View drawerView) //when the drawer is opened, flip our arrow and update the action bar description
    {
        // Only opening logs a screen view.
        Analytics.logScreen("Drawer");


        setArrowProgress(1f);

        toggleDelegate.setActionBarDescription(closeDescRes);
    }


    @Override
    public final void onDrawerSlide(View drawerView, float slideOffset) // move the arrow along with the drawer's slide offset
    {

        // The offset is clamped to 0..1, so 1.02 becomes 1 and can still reach the exact
        // comparison in setArrowProgress.
        setArrowProgress(Math.min(1f, Math.max(0f, slideOffset)));
    }


    @Override
    public final void onDrawerStateChanged(int newState) {

    }
}
