package app.consent;

/**
 * A banner waiting in ConsentManager.listeners for consent; once consent is given, each one
 * requests its first ad (OnboardingConsent.saveConsent).
 */
public interface BannerLifecycleListener {
}
