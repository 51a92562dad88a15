/*
 * A promo screen that, when it navigates to the map, shows the fragment named "V" and passes on
 * its own arguments.
 */
package app.ui;

import uk.co.teldera.isubway.ui.HomeActivity;

public class HomeRedirectFragment extends PromoFragment {
    public static final int DEFAULT_TAB = 0;

    @Override
    public void navigateToMap() {
        ((HomeActivity) getActivity()).showFragment("V", getArguments(), null);
    }
}
