/*
 * Listens for a screen's slide-out animation and, when it ends, asks the hosting HomeActivity to
 * show the fragment named "MXMapFragment". Start and repeat events do nothing, so the fragment
 * switch waits for the animation to finish.
 */
package app.ui;

import android.view.animation.Animation;

import uk.co.teldera.isubway.ui.HomeActivity;

public final class MapAnimationListener implements Animation.AnimationListener {
    // 0: map lines screen, otherwise the station info hold screen
    public final int type;
    public final BaseFragment fragment;

    public MapAnimationListener(BaseFragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    private final void handleAnimationA(Animation animation) {
    }

    private final void handleAnimationB(Animation animation) {
    }

    private final void handleAnimationC(Animation animation) {
    }

    private final void handleAnimationD(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        int type = this.type;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        switch (this.type) {
            case 0: {
                // Type 0 requires a MapLinesFragment. The cast sits outside the try, so any other
                // fragment class throws here instead of being caught.
                MapLinesFragment mapLinesFragment = (MapLinesFragment) this.fragment;
                try {
                    // After the fragment is detached, getActivity is null and nothing is shown.
                    // Errors from showFragment are only printed.
                    if (((HomeActivity) mapLinesFragment.getActivity()) != null) {
                        ((HomeActivity) mapLinesFragment.getActivity()).showFragment("MXMapFragment", null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default: {
                // Every type other than 0 requires a StationInfoHoldFragment, and a wrong class
                // throws here for the same reason as above.
                StationInfoHoldFragment stationInfoHoldFragment = (StationInfoHoldFragment) this.fragment;
                try {
                    if (((HomeActivity) stationInfoHoldFragment.getActivity()) != null) {
                        ((HomeActivity) stationInfoHoldFragment.getActivity()).showFragment("MXMapFragment", null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        int type = this.type;
    }
}
