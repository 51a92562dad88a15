/*
 * Handles the route planner's button clicks, with the branch fixed by the action code given at
 * construction. Code 0 hands off to the hosting activity, and 1 checks both endpoints before
 * planning a route. Code 2 clears the start field, and any other code clears the end field. Every
 * branch reads and writes the owning fragment's public fields directly, so the fragment's
 * locations, inputs and clear buttons are the shared state.
 */
package app.ui;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.RoutePlannerFragment;
import uk.co.teldera.isubway.utils.AppUtils;

public final class SearchClickListener implements View.OnClickListener {
    /**
     * Only 0, 1 and 2 are matched explicitly, so any other value, such as 3, clears the end field.
     */
    public final int action;
    public final RoutePlannerFragment owner;

    public SearchClickListener(RoutePlannerFragment routePlannerFragment, int i) {
        this.action = i;
        this.owner = routePlannerFragment;
    }

    @Override
    public final void onClick(View view) {
        RoutePlannerFragment owner = this.owner;
        switch (action) {
            // The cast requires the fragment to be attached to a HomeActivity; a detached fragment
            // or another activity type throws here.
            case 0:
                ((HomeActivity) owner.getActivity()).onRoutePlannerAction();
                return;
            case 1: {
                AppUtils.logDebug("d", "onRouteButtonPressed");
                SearchableLocation startLocation = owner.startLocation;
                if (startLocation != null) {
                    SearchableLocation endLocation = owner.endLocation;
                    if (endLocation != null) {
                        boolean same = false;
                        // If isSameAs fails, the exception is logged and reported to Crashlytics
                        // and counts as not the same, so the position-and-name check below still
                        // decides.
                        try {
                            same = startLocation.isSameAs(endLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // Fall back to comparing position and name
                        if (!same) {
                            // Both positions and both names must be non-null and equal; if only
                            // one of them matches, the route is still calculated.
                            same = startLocation.getLocation() != null && endLocation.getLocation() != null
                                    && startLocation.getLocation().equals(endLocation.getLocation())
                                    && startLocation.getName() != null && endLocation.getName() != null
                                    && startLocation.getName().equals(endLocation.getName());
                        }
                        if (same) {
                            Snackbar.make(owner.contentView, 2131952449, 0).show();
                            return;
                        }
                        owner.calculateRoute();
                        return;
                    }
                }
                // Reached when either location is unset. Text that was typed but never resolved to
                // a location counts as non-empty, so only two blank inputs get the first message.
                if (owner.startLocationInput.getText().length() <= 0 && owner.endLocationInput.getText().length() <= 0) {
                    Snackbar.make(owner.contentView, 2131952450, 0).show();
                } else {
                    Snackbar.make(owner.contentView, 2131952451, 0).show();
                }
                owner.shakeEmptyFields();
                return;
            }
            case 2: {
                // postValue delivers on the main thread later, so observers see search re-enabled
                // only after this click returns.
                owner.searchViewModel.searchEnabled.postValue(Boolean.TRUE);
                owner.startLocationInput.setText("");
                // The stored location is cleared along with the text so the plan button cannot use
                // a stale start; updatePlanButton runs after both are cleared.
                owner.startLocation = null;
                owner.startClearButton.setVisibility(8);
                owner.startLocationInput.requestFocus();
                owner.updatePlanButton();
                return;
            }
            default: {
                owner.searchViewModel.searchEnabled.postValue(Boolean.TRUE);
                owner.endLocationInput.setText("");
                owner.endLocation = null;
                owner.endClearButton.setVisibility(8);
                owner.endLocationInput.requestFocus();
                owner.updatePlanButton();
                return;
            }
        }
    }
}
