/*
 * Holds one lazily made status object in a public static field; both flags start false and stay so
 * until billing code writes them.
 */
package app.billing;

/**
 * The in-app purchase status of the user as last reported by billing (kind 7, made once per
 * process): whether a subscription and whether any purchase is held.
 */
public final class IapStatusReporter {
    public static IapStatusReporter instance;

    public final int kind;
    public boolean hasSubscription;
    public boolean hasPurchase;

    public IapStatusReporter(int kind) {
        this.kind = kind;
    }

    public static IapStatusReporter getInstance() {
        if (instance == null) {
            instance = new IapStatusReporter(7);
        }
        return instance;
    }
}
