/*
 * Stand-in for the Play Store app on the phone (it can't be had on this machine; this is not Google's
 * code): puts the billing service stand-in (stubs/playstore/BillingService.java) on the Robolectric
 * device, where the Play Billing library finds and binds it. It needs Robolectric, so the build
 * compiles it with the tests.
 */
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Puts the Play Store's billing service stand-in on the Robolectric device, where the billing library finds and binds it. */
public final class PlayStoreDevice {
    private PlayStoreDevice() {}

    public static BillingService install() {
        BillingService store = new BillingService();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(BillingService.PACKAGE, BillingService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(name);
        packages.addIntentFilterForService(name, new IntentFilter(BillingService.ACTION));
        Intent bind = new Intent(BillingService.ACTION).setPackage(BillingService.PACKAGE).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, store);
        return store;
    }
}
