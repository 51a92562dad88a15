/*
 * A single global-layout listener whose kind, fixed at construction, decides how target is cast
 * and handled, so a mismatched pair throws ClassCastException when layout fires. Kind 0 pushes a
 * station-info fragment's combined child-container and touch-layout height into its view model.
 * Kinds 1 and 2 re-show a non-modal appcompat menu popup while its anchor view is shown, and
 * dismiss it otherwise. Kinds 3, 4, 5 and every other value ask a subscription screen to resize
 * its layout. Kinds 0, 3 and 4 unregister this listener; kind 5 and the default unregister the
 * target's stored layoutListener.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.melvovio.subscription.library.BaseSubscriptionFragment;
import com.melvovio.subscription.library.Logger;
import com.melvovio.subscription.library.SubscriptionDialogFragment;
import com.melvovio.subscription.library.SubscriptionFragment;
import com.melvovio.subscription.library.SubscriptionFragment2;

import java.util.List;

import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.MenuPopupWindow;

import app.callback2.LibraryAccess;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        Object obj = this.target;
        switch (this.kind) {
            case 0: {
                StationInfoHoldFragment stationInfoHoldFragment = (StationInfoHoldFragment) obj;
                try {
                    if (stationInfoHoldFragment.getView() != null) {
                        // For example, a 600 px child container and a 120 px touch layout store a
                        // total of 720. The listener is removed only after the value is set and a
                        // view exists, so it keeps firing until both succeed. Exceptions are
                        // printed, not thrown.
                        stationInfoHoldFragment.viewModel.getTotal().setValue(stationInfoHoldFragment.childContainer.getHeight() + stationInfoHoldFragment.touchLayout.getHeight());
                        stationInfoHoldFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } catch (Exception e10) {
                    e10.printStackTrace();
                }
                return;
            }
            case 1: {
                // appcompat's CascadingMenuPopup; its members are reached by their names there
                ShowableListMenu menuPopup = (ShowableListMenu) obj;
                if (menuPopup.isShowing()) {
                    List shownMenus = (List) LibraryAccess.get(menuPopup, "mShowingMenus");
                    // Only the first showing menu's window is checked for modality, and a modal
                    // popup is left alone. An empty list does nothing.
                    if (shownMenus.size() > 0 && !((MenuPopupWindow) LibraryAccess.get(shownMenus.get(0), "window")).isModal()) {
                        View anchorView = (View) LibraryAccess.get(menuPopup, "mShownAnchorView");
                        if (anchorView != null && anchorView.isShown()) {
                            // Calling show() on each window that is already showing re-applies its
                            // size and position after layout, for every cascaded level.
                            for (Object menuInfo : shownMenus) {
                                ((MenuPopupWindow) LibraryAccess.get(menuInfo, "window")).show();
                            }
                        } else {
                            // If the anchor is missing or hidden, the whole cascade is dismissed
                            // rather than re-shown.
                            menuPopup.dismiss();
                        }
                    }
                }
                return;
            }
            case 2: {
                // appcompat's StandardMenuPopup
                ShowableListMenu singlePopup = (ShowableListMenu) obj;
                if (singlePopup.isShowing()) {
                    MenuPopupWindow popupWindow = (MenuPopupWindow) LibraryAccess.get(singlePopup, "mPopup");
                    if (!popupWindow.isModal()) {
                        View anchorView = (View) LibraryAccess.get(singlePopup, "mShownAnchorView");
                        if (anchorView != null && anchorView.isShown()) {
                            popupWindow.show();
                        } else {
                            singlePopup.dismiss();
                        }
                    }
                }
                return;
            }
            case 3: {
                Logger.debug("t", "computeResize global layout");
                SubscriptionDialogFragment subscriptionDialogFragment = (SubscriptionDialogFragment) obj;
                if (subscriptionDialogFragment.getView() != null) {
                    // The listener removes itself before resizing, so the resize runs at most once
                    // per registration. It runs only when both the view model and the activity are
                    // present; if either is missing, the resize is skipped with no retry.
                    subscriptionDialogFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (subscriptionDialogFragment.viewModel != null && subscriptionDialogFragment.getActivity() != null) {
                        subscriptionDialogFragment.resizeLayout();
                    }
                }
                return;
            }
            case 4: {
                Logger.debug("w", "computeResize global layout");
                BaseSubscriptionFragment baseSubscriptionFragment = (BaseSubscriptionFragment) obj;
                if (baseSubscriptionFragment.getView() != null) {
                    baseSubscriptionFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (baseSubscriptionFragment.viewModel != null && baseSubscriptionFragment.getActivity() != null) {
                        baseSubscriptionFragment.resizeLayout();
                    }
                }
                return;
            }
            case 5: {
                Logger.debug("B", "v2 global layout");
                SubscriptionFragment subscriptionFragment = (SubscriptionFragment) obj;
                // Unlike kinds 3 and 4, this waits until leftCard has a nonzero height, so the
                // check repeats on later layouts while the card is still 0 px tall. Removal uses
                // the fragment's stored layoutListener rather than this object, so this listener
                // is unregistered only if that field refers to it.
                if (subscriptionFragment.layout != null && subscriptionFragment.leftCard.getHeight() > 0) {
                    subscriptionFragment.hostFragment.resizeLayout();
                    subscriptionFragment.layout.getViewTreeObserver().removeOnGlobalLayoutListener(subscriptionFragment.layoutListener);
                }
                return;
            }
            default: {
                Logger.debug("Q", "v2 global layout");
                SubscriptionFragment2 subscriptionFragment2 = (SubscriptionFragment2) obj;
                // The same rule as kind 5 applies here: the resize waits for a nonzero leftCard
                // height, and removal goes through the rootLayout's observer using the stored
                // layoutListener.
                if (subscriptionFragment2.rootLayout != null && subscriptionFragment2.leftCard.getHeight() > 0) {
                    subscriptionFragment2.fragment.resizeLayout();
                    subscriptionFragment2.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(subscriptionFragment2.layoutListener);
                }
                return;
            }
        }
    }
}
