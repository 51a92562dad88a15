/*
 * Window-insets listener with two behaviours chosen by type: type 0 copies the system bar top and
 * bottom insets into an OnboardingActivity and its view model, and any other type passes target,
 * view and insets to gb.a and returns its result.
 */
package app.listeners;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.inmobi.media.gb;

import uk.co.teldera.isubway.onboarding.OnboardingActivity;
import uk.co.teldera.isubway.utils.AppUtils;

public final class OnboardingInsetsListener implements View.OnApplyWindowInsetsListener {
    public final int type;
    public final Object target;

    public OnboardingInsetsListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (type) {
            case 0:
                OnboardingActivity activity = (OnboardingActivity) target;
                // Above API 29 the typed system-bar insets are read; older releases use the system
                // window inset getters.
                if (Build.VERSION.SDK_INT > 29) {
                    activity.retryCount = WindowInsetsHelper.getSystemBarInsets(windowInsets).top;
                    activity.lastRequestCode = WindowInsetsHelper.getSystemBarInsets(windowInsets).bottom;
                } else {
                    activity.retryCount = windowInsets.getSystemWindowInsetTop();
                    activity.lastRequestCode = windowInsets.getSystemWindowInsetBottom();
                }
                AppUtils.logDebug("OnboardingActivity", "setOnApplyWindowInsetsListener [" + activity.retryCount + "] [" + activity.lastRequestCode + "]");
                // Insets of 0 top and 0 bottom are not pushed to the view model; top 63 with
                // bottom 0 still is, since only one value needs to be non-zero.
                if (!(activity.retryCount == 0 && activity.lastRequestCode == 0)) {
                    AppUtils.logDebug("OnboardingActivity", "setOnApplyWindowInsetsListener set");
                    activity.viewModel.retryCount.setValue(activity.retryCount);
                    activity.viewModel.selectedIndex.setValue(activity.lastRequestCode);
                }
                // The insets are returned unconsumed, so other views still receive them.
                return windowInsets;
            default:
                return gb.a((gb) this.target, view, windowInsets);
        }
    }
}
