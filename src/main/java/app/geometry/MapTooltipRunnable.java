/*
 * Posted task that shows map tooltips or recentres the tile view, chosen by the constructor's
 * action: 0 shows the first map tooltip, 1 and 2 both call showMenuButtonTooltip for the map
 * switch button, and any other value calls updateCentre.
 */
package app.geometry;

import android.widget.LinearLayout;

import app.config.OnboardingConsent;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;

public final class MapTooltipRunnable implements Runnable {
    public final MapFragment fragment;
    public final int action;

    public MapTooltipRunnable(MapFragment mapFragment, int i) {
        this.action = i;
        this.fragment = mapFragment;
    }

    @Override
    public final void run() {
        int i = this.action;
        MapFragment mapFragment = this.fragment;
        switch (i) {
            case 0:
                LinearLayout linearLayout = mapFragment.infoButton;
                try {
                    // Skipped while onboarding consent is showing or once menuTooltipShown is set
                    // for this fragment; AppUtils must also report MAP_1 as not yet shown.
                    if (!OnboardingConsent.isCurrentlyDisplaying() && !mapFragment.menuTooltipShown) {
                        if (!AppUtils.isTooltipShown(mapFragment.getContext(), Tooltips.Tooltip.MAP_1)) {
                            AppUtils.log("MXMapFragment", "showMapButtonTooltip");
                            String string = mapFragment.getString(2131952599);
                            // createTooltip may return null, in which case nothing is shown or
                            // recorded.
                            com.skydoves.balloon.Balloon balloon = AppUtils.createTooltip(mapFragment.getContext(), mapFragment.getViewLifecycleOwner(), string, 6000L);
                            if (balloon != null && !((HomeActivity) mapFragment.getActivity()).isDrawerOpen()) {
                                // Shown only when the drawer is closed and the map fragment is the
                                // one attached to HomeActivity; otherwise nothing is recorded, so
                                // a later run can try again.
                                if (((HomeActivity) mapFragment.getActivity()).attachedTag.equals("MXMapFragment")) {
                                    balloon.showAlignBottom(linearLayout, 40, 0);
                                    AppUtils.setTooltipShown(mapFragment.getContext(), Tooltips.Tooltip.MAP_1);
                                    mapFragment.menuTooltipShown = true;
                                }
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    // Any exception, such as a failed cast to HomeActivity, is printed and the
                    // task ends.
                    e.printStackTrace();
                    return;
                }
            case 1:
                mapFragment.showMenuButtonTooltip(mapFragment.mapSwitchButton);
                return;
            case 2:
                mapFragment.showMenuButtonTooltip(mapFragment.mapSwitchButton);
                return;
            default:
                mapFragment.tileView.updateCentre();
                return;
        }
    }
}
