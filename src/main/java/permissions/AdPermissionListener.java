/*
 * A yes-or-no gate queried before showing an interstitial.
 */
package permissions;

/**
 * Asked by the interstitial refresh (RefreshManager) whether an interstitial may be shown now.
 */
public interface AdPermissionListener {
    boolean canShowInterstitial();
}
