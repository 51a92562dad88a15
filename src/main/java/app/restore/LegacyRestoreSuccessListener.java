package app.restore;

/**
 * The object OnboardingConsent hands out in its InstanceFactory role (a new one per create call);
 * nothing calls a member on it.
 */
public final class LegacyRestoreSuccessListener {
}
