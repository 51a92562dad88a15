/*
 * Creates AppConfig objects from a version wrapped in a Counter and a screen spec. The single
 * static OnboardingConsent is shared by every object this factory creates.
 */
package factory;

import app.config.AppConfig;
import app.config.OnboardingConsent;
import app.util.Counter;

public abstract class ResultFactory {
    public static final OnboardingConsent cache = new OnboardingConsent(6);

    public static AppConfig create(int version, ScreenSpec screen) {
        return new AppConfig(new Counter(version), screen, cache);
    }
}
