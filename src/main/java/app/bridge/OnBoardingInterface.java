/*
 * Declares the three outcomes the onboarding decision can lead to; implementations act on
 * whichever one they are told.
 */
package app.bridge;

/**
 * What the purchase check (PurchaseUpdateListener, mode 0) asks of the screen that runs onboarding:
 * show onboarding, go on without it, or show the free-trial upsell.
 */
public interface OnBoardingInterface {
    void onShowOnBoarding();

    void onNotShowOnBoarding();

    void onShowSubscriptionUpsell();
}
