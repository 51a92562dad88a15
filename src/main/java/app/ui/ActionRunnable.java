/*
 * Packs several unrelated deferred actions into one Runnable: each constructor fixes an integer
 * mode, a target object and up to four untyped parameters, and run() switches on the mode and
 * casts those parameters back to the types that branch expects. Mode 0 routes the home activity's
 * pending deep link to the matching screen, mode 1 fills a station's advisory panel from remote
 * config JSON, and mode 3 launches a Play Billing purchase flow. The remaining modes hand their
 * stored values to static helpers of bundled SDKs. Because every parameter field is typed Object,
 * a mismatch between what a caller stored and what its branch casts shows up only as a
 * ClassCastException when run() executes.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.applovin.impl.B3_2;
import com.applovin.impl.he;
import com.applovin.impl.ka;
import com.applovin.impl.la;
import com.applovin.impl.mediation.MediationServiceImpl;
import com.applovin.impl.x4;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.inmobi.media.V1_2;
import com.inmobi.media.a2_2;
import com.inmobi.media.b2;
import com.melvovio.billing.BillingManager;
import com.vungle.ads.AnalyticsClient;
import com.vungle.ads.internal.protos.Sdk$SDKError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.adapter.TaggedAdapter;
import app.route2.ClickDispatcher;
import app.remoteconfig.RemoteConfig;
import datasource.LineRepository;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteLocationManager;
import uk.co.teldera.isubway.model.datamanager.LineDetails;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.FavouriteRoutesFragment;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppUtils;

// Runnable shared by several call sites; the mode given at construction selects the action.
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 to 6 have their own cases, and every other value, including
     * the 7 set by the error-reason constructor, falls to the default branch.
     */
    public final int mode;
    /**
     * The object the chosen branch acts on, such as the home activity, the station fragment or the
     * billing manager; run() casts it to the type its branch expects.
     */
    public final Object target;
    /**
     * Meaning depends on the mode: in mode 0 it is the deep-link host, in mode 1 the French
     * TextView, and in mode 3 the old purchase token.
     */
    public final Object param1;
    /**
     * In mode 0 the launching Intent, in mode 1 the English TextView, and in mode 3 the Activity
     * that hosts the purchase flow.
     */
    public final Object param2;
    /**
     * In mode 0 the first deep-link parameter, in mode 1 the advisory layout, and in mode 3 the
     * offer token.
     */
    public final Object param3;
    /**
     * In mode 0 the second deep-link parameter, in mode 1 the blog-link TextView, and in mode 3
     * the ProductDetails.
     */
    public final Object param4;

    /**
     * Builds a mode 3 purchase runnable. A null first string means a plain purchase, while a
     * non-null one makes run() launch the flow as a subscription update from that old token.
     */
    public ActionRunnable(BillingManager target, String param1, Activity param2, ProductDetails param3, String param4) {
        this.mode = 3;
        this.target = target;
        this.param1 = param1;
        this.param2 = param2;
        // The arguments are stored crosswise: the offer token (last argument) goes into param3 and
        // the ProductDetails into param4. Case 3 of run() reads them that way, so keep both sides in
        // step when reordering.
        this.param3 = param4;
        this.param4 = param3;
    }

    /**
     * Builds a mode 4 runnable; the arguments are stored in order and run() passes them on
     * unchanged in that same order.
     */
    public ActionRunnable(la target, String param1, ka param2, Object param3, JSONObject param4) {
        this.mode = 4;
        this.target = target;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    /** A runnable of this mode without its views (the station popup's dialog launcher holds one). */
    public ActionRunnable(Object target, int mode) {
        // All four parameters stay null. run() casts a null without error, but a branch that
        // dereferences a parameter then throws NullPointerException.
        this(target, null, null, null, null, mode);
    }

    /**
     * The second argument is stored in param2 and the third in param1, so callers must pass them
     * in that crosswise order.
     */
    public ActionRunnable(Object target, Object param2, Object param1, Object param3, Object param4, int mode) {
        this.mode = mode;
        this.target = target;
        this.param2 = param2;
        this.param1 = param1;
        this.param3 = param3;
        this.param4 = param4;
    }

    /**
     * Sets mode 7, which has no case of its own, so run() takes the default branch for it.
     */
    public ActionRunnable(Sdk$SDKError.Reason target, String param1, String param2, String param3, String param4) {
        this.mode = 7;
        this.target = target;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    private static boolean isVendorDocumentUrl(String url) {
        String urlHost = Uri.parse(url).getHost();
        return urlHost != null && urlHost.equalsIgnoreCase("www.vendor.example");
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                HomeActivity homeActivity = (HomeActivity) this.target;
                // pendingDeepLink must be set before this runs, because getScheme() is called on
                // it directly.
                String scheme = homeActivity.pendingDeepLink.getScheme();
                Uri uri = homeActivity.pendingDeepLink;
                String host = (String) this.param1;
                String firstParam = (String) this.param3;
                String secondParam = (String) this.param4;
                StringBuilder builder = new StringBuilder("scheme [").append(scheme).append("] host [");
                builder.append(host);
                builder.append("] param1 [");
                builder.append(firstParam);
                builder.append("] param2 [");
                builder.append(secondParam);
                builder.append("]");
                // The log line is written before the liveness check, so it appears even when no
                // navigation follows.
                AppUtils.logInfo("Indexing", builder.toString());
                // Navigation runs only while the activity is alive; a destroyed activity gets just
                // the log line.
                if (!homeActivity.isDestroyed()) {
                    // host is dereferenced here without a null check, so a deep link without a
                    // host throws NullPointerException. "linestatus" and "line-status" both go to
                    // the status branch at the bottom of this case.
                    boolean isLineStatus = host.equalsIgnoreCase("linestatus");
                    Intent intent = (Intent) this.param2;
                    if (!isLineStatus && !host.equalsIgnoreCase("line-status")) {
                        host.equalsIgnoreCase("plannedservicechanges");
                        if (host.equalsIgnoreCase("station")) {
                            if (firstParam != null) {
                                SubwayDataManager subwayDataManager = LineRepository.getDataManager();
                                // The pattern also accepts decimals, so "3.5" passes it, but
                                // Integer.valueOf then throws and the catch logs the id as
                                // invalid.
                                if (firstParam.matches("-?\\d+(\\.\\d+)?")) {
                                    try {
                                        int intValue = Integer.valueOf(firstParam);
                                        // Ids outside 0 to stations.size()-1 are only logged. For
                                        // example, with 400 stations, "400" is rejected and "399"
                                        // opens that station.
                                        if (intValue >= 0 && intValue < subwayDataManager.stations.size()) {
                                            AppUtils.initialised = true;
                                            homeActivity.openStationInfo(intValue);
                                        } else {
                                            AppUtils.logError("HomeActivity", "station id of " + firstParam + " was invalid");
                                        }
                                    } catch (NumberFormatException e) {
                                        AppUtils.logError("HomeActivity", "station id of " + firstParam + " was invalid");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (host.equalsIgnoreCase("unlock")) {
                            if (firstParam != null) {
                                AppUtils.logDebug("HomeActivity", "Deep link product id: " + firstParam);
                            }
                            uri.getQueryParameter("campaign");
                            if (firstParam != null) {
                                // "yearlytrial" passes true as the second argument. "offer" with
                                // "monthly" passes "monthly", and "offer" with any other second
                                // value passes "yearly". "offer" without a second value, or any
                                // other product id, does nothing.
                                if (firstParam.equalsIgnoreCase("yearlytrial")) {
                                    homeActivity.handleNotificationIntent(intent, true, Boolean.FALSE, "");
                                } else if (firstParam.equalsIgnoreCase("offer") && secondParam != null) {
                                    if (secondParam.equalsIgnoreCase("monthly")) {
                                        homeActivity.handleNotificationIntent(intent, Boolean.FALSE, Boolean.TRUE, "monthly");
                                    } else {
                                        homeActivity.handleNotificationIntent(intent, Boolean.FALSE, Boolean.TRUE, "yearly");
                                    }
                                }
                            } else {
                                // With no product id at all, both flags are false and the plan
                                // string is empty.
                                Boolean bool = Boolean.FALSE;
                                homeActivity.handleNotificationIntent(intent, bool, bool, "");
                            }
                        } else if (!host.equalsIgnoreCase("map")) {
                            // "route" and "routeplanner" skip this block and are handled by the
                            // else-if further down, which checks for the isHome and isWork
                            // markers.
                            if (!host.equalsIgnoreCase("route") && !host.equalsIgnoreCase("routeplanner")) {
                                if (host.equalsIgnoreCase("favourites")) {
                                    try {
                                        FragmentManager supportFragmentManager = homeActivity.getSupportFragmentManager();
                                        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                                        // add() stacks the fragment over whatever already fills
                                        // mainContent rather than replacing it. commit() throws if
                                        // the activity state is already saved, and the catch
                                        // absorbs that.
                                        transaction.add(R.id.mainContent, FavouriteRoutesFragment.newInstance(1), "FavouritesFragment");
                                        transaction.commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (host.equalsIgnoreCase("URL")) {
                                    TaggedAdapter.cancelPendingInteraction();
                                    AppUtils.consumerFlowDisabled = true;
                                    // For the "URL" host, the address and title come from the
                                    // intent's extras, not from the deep-link Uri.
                                    String stringExtra = intent.getStringExtra("mxd_doc_url");
                                    String stringExtra2 = intent.getStringExtra("mxd_title");
                                    if (stringExtra != null) {
                                        // Addresses on other hosts open in an external viewer, but
                                        // only when some activity can resolve them; otherwise they
                                        // are dropped silently. Vendor-host addresses are shown in
                                        // an in-app fragment.
                                        if (!isVendorDocumentUrl(stringExtra)) {
                                            if (AppUtils.isIntentResolvable(homeActivity.getApplication().getPackageManager(), stringExtra)) {
                                                homeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(stringExtra)));
                                            }
                                        } else {
                                            AppUtils.logDebug("HomeActivity", "Received a url notification with url " + stringExtra);
                                            FragmentManager supportFragmentManager2 = homeActivity.getSupportFragmentManager();
                                            androidx.fragment.app.FragmentTransaction transaction2 = supportFragmentManager2.beginTransaction();
                                            transaction2.add(R.id.mainContent, NotificationFragment.newInstance(stringExtra2, stringExtra), "L3.t0");
                                            // commitAllowingStateLoss() lets this commit go
                                            // through even after the activity has saved its state,
                                            // where commit() would throw.
                                            transaction2.commitAllowingStateLoss();
                                            homeActivity.selectMenuItem(-1);
                                        }
                                    } else {
                                        AppUtils.logError("HomeActivity", "Received a url notification with no url");
                                    }
                                } else if (host.equalsIgnoreCase("deeplink.vendor.example")) {
                                    TaggedAdapter.cancelPendingInteraction();
                                    AppUtils.consumerFlowDisabled = true;
                                    // Unlike the "URL" host, this host reads the title and address
                                    // from the Uri's query string.
                                    String queryParameter = uri.getQueryParameter("title");
                                    String queryParameter2 = uri.getQueryParameter("url");
                                    // A missing url parameter also takes the in-app branch, so the
                                    // fragment is created with a null address.
                                    if (queryParameter2 != null && !isVendorDocumentUrl(queryParameter2)) {
                                        if (AppUtils.isIntentResolvable(homeActivity.getApplication().getPackageManager(), queryParameter2)) {
                                            homeActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(queryParameter2)));
                                        }
                                    } else {
                                        FragmentManager supportFragmentManager3 = homeActivity.getSupportFragmentManager();
                                        androidx.fragment.app.FragmentTransaction transaction3 = supportFragmentManager3.beginTransaction();
                                        transaction3.add(R.id.mainContent, NotificationFragment.newInstance(queryParameter, queryParameter2), "L3.t0");
                                        transaction3.commitAllowingStateLoss();
                                    }
                                } else if (host.equalsIgnoreCase("subscription")) {
                                    homeActivity.showSubscriptionUpsell("IAM");
                                    homeActivity.selectMenuItem(R.id.drawer_map);
                                } else {
                                    // Any host not matched above is only logged.
                                    AppUtils.logDebug("HomeActivity", "Map loading...");
                                }
                            } else if (!uri.toString().contains("isHome") && !uri.toString().contains("isWork")) {
                                // The title and body are forwarded only when both extras are
                                // present; otherwise the plain route planner screen opens and its
                                // drawer item is selected.
                                if (intent.getExtras() != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra("mxd_body") != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("mxd_title", intent.getStringExtra("mxd_title"));
                                    bundle.putString("mxd_body", intent.getStringExtra("mxd_body"));
                                    homeActivity.showFragment("d", bundle, null);
                                } else {
                                    homeActivity.showMenuFragment(R.id.drawer_plan_route, null);
                                    homeActivity.selectMenuItem(R.id.drawer_plan_route);
                                }
                            } else {
                                boolean hasHome = FavouriteLocationManager.getHomeLocation(homeActivity) != null;
                                boolean hasWork = FavouriteLocationManager.getWorkLocation(homeActivity) != null;
                                // If the Uri holds both markers, isHome is checked first and wins,
                                // both here and when the target station is chosen below.
                                if (uri.toString().contains("isHome")) {
                                    Bundle bundle2 = new Bundle();
                                    bundle2.putString("isFavouriteStopSetUp", String.valueOf(hasHome));
                                    Analytics.logEventWithParams(bundle2, "IconActions_GetMeHome_Tapped");
                                    // With no saved home, the favourites screen opens instead and
                                    // the planner is skipped.
                                    if (!hasHome) {
                                        homeActivity.showFragment("FavouritesFragment", null, null);
                                        return;
                                    }
                                } else if (uri.toString().contains("isWork")) {
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putString("isFavouriteStopSetUp", String.valueOf(hasWork));
                                    Analytics.logEventWithParams(bundle3, "IconActions_GetMeWork_Tapped");
                                    if (!hasWork) {
                                        homeActivity.showFragment("FavouritesFragment", null, null);
                                        return;
                                    }
                                }
                                // Reaching this point with a marker implies a saved location for
                                // it, because the returns above exit first, so to_station_id is
                                // always set.
                                Bundle bundle4 = new Bundle();
                                bundle4.putInt("from_station_id", -2);
                                bundle4.putInt("selected_timezone", 0);
                                if (uri.toString().contains("isHome") && hasHome) {
                                    bundle4.putInt("to_station_id", FavouriteLocationManager.getHomeLocation(homeActivity).getStationId());
                                } else if (uri.toString().contains("isWork") && hasWork) {
                                    bundle4.putInt("to_station_id", FavouriteLocationManager.getWorkLocation(homeActivity).getStationId());
                                }
                                if (intent.getExtras() != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra("mxd_body") != null) {
                                    bundle4.putString("mxd_title", intent.getStringExtra("mxd_title"));
                                    bundle4.putString("mxd_body", intent.getStringExtra("mxd_body"));
                                }
                                homeActivity.showFragment("d", bundle4, null);
                            }
                        }
                    } else {
                        // Line-status handling: both parameters select a line and a tab, only the
                        // first selects a tab, and neither opens the default status screen.
                        AppUtils.initialised = true;
                        if (uri.toString().contains("shortcut")) {
                            Analytics.logEvent("IconActions_ServiceStatus_Tapped");
                        }
                        if (firstParam != null && secondParam != null) {
                            try {
                                // A non-numeric line id such as "A" throws here; the catch only
                                // prints the trace, so no screen opens.
                                int lineId = Integer.valueOf(secondParam).intValue();
                                SubwayDataManager subwayDataManager2 = LineRepository.getDataManager();
                                Bundle lineBundle = null;
                                // A numeric id outside 0 to lineCount-1 leaves the bundle null, so
                                // the status screen opens without a selected line.
                                if (lineId >= 0 && lineId < subwayDataManager2.lineCount) {
                                    Bundle bundle8 = new Bundle();
                                    if (intent.getExtras() != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra("mxd_body") != null) {
                                        bundle8.putString("mxd_title", intent.getStringExtra("mxd_title"));
                                        bundle8.putString("mxd_body", intent.getStringExtra("mxd_body"));
                                    }
                                    // Tab mapping: "weekend" gives 1, "planned" gives 2, and any
                                    // other value, for example "current", gives 0.
                                    if (firstParam.equalsIgnoreCase("weekend")) {
                                        bundle8.putInt("lineTab", 1);
                                    } else if (firstParam.equalsIgnoreCase("planned")) {
                                        bundle8.putInt("lineTab", 2);
                                    } else {
                                        bundle8.putInt("lineTab", 0);
                                    }
                                    bundle8.putInt("lineId", lineId);
                                    lineBundle = bundle8;
                                }
                                homeActivity.showMenuFragment(R.id.drawer_lined_status, lineBundle);
                                homeActivity.selectMenuItem(R.id.drawer_lined_status);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if (firstParam != null) {
                            Bundle bundle9 = new Bundle();
                            if (firstParam.equalsIgnoreCase("weekend")) {
                                bundle9.putInt("lineTab", 1);
                            } else if (firstParam.equalsIgnoreCase("planned")) {
                                bundle9.putInt("lineTab", 2);
                            } else {
                                bundle9.putInt("lineTab", 0);
                            }
                            bundle9.putInt("lineId", -1);
                            if (intent.getExtras() != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra("mxd_body") != null) {
                                bundle9.putString("mxd_title", intent.getStringExtra("mxd_title"));
                                bundle9.putString("mxd_body", intent.getStringExtra("mxd_body"));
                            }
                            homeActivity.showMenuFragment(R.id.drawer_lined_status, bundle9);
                            homeActivity.selectMenuItem(R.id.drawer_lined_status);
                        } else {
                            // A bundle is created only when both notification extras exist, and it
                            // then fixes the first tab.
                            Bundle bundle10 = null;
                            if (intent.getExtras() != null && intent.getStringExtra("mxd_title") != null && intent.getStringExtra("mxd_body") != null) {
                                bundle10 = new Bundle();
                                bundle10.putInt("lineTab", 0);
                                bundle10.putString("mxd_title", intent.getStringExtra("mxd_title"));
                                bundle10.putString("mxd_body", intent.getStringExtra("mxd_body"));
                            }
                            if (bundle10 != null) {
                                homeActivity.showMenuFragment(R.id.drawer_lined_status, bundle10);
                            } else {
                                homeActivity.showMenuFragment(R.id.drawer_lined_status, null);
                            }
                            homeActivity.selectMenuItem(R.id.drawer_lined_status);
                        }
                    }
                }
                return;
            }
            case 1: {
                // Mode 1 parameters: param2 is the English text, param1 the French text, param3
                // the panel layout and param4 the blog link.
                TextView englishText = (TextView) this.param2;
                StationInfoHoldFragment stationInfoHoldFragment = (StationInfoHoldFragment) this.target;
                String string = RemoteConfig.getInstance().config.getString("temporary_advisories");
                LinearLayout advisoryLayout = (LinearLayout) this.param3;
                // "[]" is exactly two characters long, so an empty array, or anything shorter,
                // hides the panel without parsing.
                if (string.length() > 2) {
                    try {
                        LineDetails station = LineRepository.getDataManager().getStation(stationInfoHoldFragment.stationId);
                        JSONArray clusters = new JSONArray(string);
                        boolean found = false;
                        // Shows the first advisory of the station's cluster that is active right now.
                        for (int clusterIndex = 0; clusterIndex < clusters.length(); clusterIndex++) {
                            if (!found) {
                                JSONObject cluster = clusters.getJSONObject(clusterIndex);
                                // optString returns "" when the key is missing, so an entry
                                // without a cluster matches no station instead of throwing.
                                if (cluster.optString("cluster").equalsIgnoreCase(station.code)) {
                                    JSONArray advisories = cluster.getJSONArray("advisories");
                                    for (int advisoryIndex = 0; advisoryIndex < advisories.length(); advisoryIndex++) {
                                        if (!found) {
                                            AppUtils.logDebug("StationInfoHoldFragment", "handleTemporaryAdvisories matched station");
                                            JSONObject advisory = advisories.getJSONObject(advisoryIndex);
                                            // The times are stored in seconds and scaled to
                                            // milliseconds; for example, 1000 becomes 1,000,000.
                                            // The bounds are strict, so an advisory is not shown
                                            // at exactly its start or end instant.
                                            long start = advisory.getLong("start_machine") * 1000L;
                                            long end = advisory.getLong("end_machine") * 1000L;
                                            if (System.currentTimeMillis() > start && System.currentTimeMillis() < end) {
                                                englishText.setText(advisory.getString("en"));
                                                TextView frenchText = (TextView) this.param1;
                                                // With no "fr" text, the French view is hidden
                                                // instead of left showing older text.
                                                if (advisory.has("fr")) {
                                                    frenchText.setText(advisory.getString("fr"));
                                                } else {
                                                    frenchText.setVisibility(8);
                                                }
                                                found = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 0 and 8 are View.VISIBLE and View.GONE: the panel shows only when an
                        // active advisory was found.
                        if (found) {
                            advisoryLayout.setVisibility(0);
                        } else {
                            advisoryLayout.setVisibility(8);
                        }
                        // An empty blog URL hides the link and clears the panel's click handler;
                        // otherwise the panel becomes clickable through ClickDispatcher mode 11
                        // with the fragment and station.
                        String string2 = RemoteConfig.getInstance().config.getString("temporary_advisories_blog_url");
                        AppUtils.logDebug("StationInfoHoldFragment", "handleTemporaryAdvisories blog url is " + string2);
                        boolean noBlogUrl = string2.isEmpty();
                        TextView blogLink = (TextView) this.param4;
                        if (noBlogUrl) {
                            blogLink.setVisibility(8);
                            advisoryLayout.setOnClickListener(null);
                            return;
                        }
                        blogLink.setVisibility(0);
                        advisoryLayout.setOnClickListener(new ClickDispatcher(11, stationInfoHoldFragment, station));
                        return;
                    } catch (JSONException e) {
                        AppUtils.logError("StationInfoHoldFragment", "handleTemporaryAdvisories exception");
                        e.printStackTrace();
                        if (stationInfoHoldFragment.getContext() != null) {
                            advisoryLayout.setVisibility(8);
                        }
                    }
                } else if (stationInfoHoldFragment.getContext() != null) {
                    advisoryLayout.setVisibility(8);
                }
                return;
            }
            case 2: {
                // The stored values are passed on unchanged, with param2 before param1, matching
                // the helper's parameter order.
                b2 b2Var = (b2) this.param3;
                WebView webView = (WebView) this.param4;
                a2_2.a((a2_2) this.target, (V1_2) this.param2, (Handler) this.param1, b2Var, webView);
                return;
            }
            case 3: {
                BillingManager billingManager = (BillingManager) this.target;
                String oldPurchaseToken = (String) this.param1;
                // Logs whether this run will be an upgrade, that is, whether an old purchase token
                // was supplied.
                Log.d("BillingManager", "initiatePurchaseFlow Launching in-app purchase flow. Old purchase token? " + (oldPurchaseToken != null));
                Activity activity = (Activity) this.param2;
                // Without an activity nothing is launched and no result is reported; the runnable
                // simply returns.
                if (activity == null) {
                    Log.w("BillingManager", "initiatePurchaseFlow activity is null - cannot purchase");
                    return;
                }
                ProductDetails productSku = (ProductDetails) this.param4;
                // Without an offer token, build() takes the product's one-time offer token, so
                // purchases without an explicit offer still carry a token.
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productSku);
                String offerToken = (String) this.param3;
                // A null offer token means none is supplied, but an empty, non-null one throws
                // IllegalArgumentException out of run().
                if (offerToken != null) {
                    Log.d("BillingManager", "initiatePurchaseFlow added offer token");
                    if (TextUtils.isEmpty(offerToken)) {
                        throw new IllegalArgumentException("offerToken can not be empty");
                    }
                    paramsBuilder.setOfferToken(offerToken);
                }
                ArrayList arrayList = new ArrayList();
                // A product with subscription offers needs an offer token at this point, whether
                // it came from the one-time offer or from the caller: build() throws without one.
                arrayList.add(paramsBuilder.build());
                BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(arrayList);
                if (oldPurchaseToken != null) {
                    Log.d("BillingManager", "initiatePurchaseFlow old purchase token added, launching as upgrade");
                    // No external transaction id is ever supplied here. An empty old token fails
                    // the builder's check and throws.
                    flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldPurchaseToken).build());
                }
                // Ensures the activity has a non-null Intent before it is handed to
                // launchBillingFlow.
                if (activity.getIntent() == null) {
                    activity.setIntent(new Intent());
                }
                BillingClient billingClient = billingManager.billingClient;
                BillingResult result = billingClient.launchBillingFlow(activity, flowParams.build());
                // The result is only logged; a failed launch is reported by the billing client to
                // the manager's purchase listener, not retried here.
                Log.d("BillingManager", "initiatePurchaseFlow billing response [" + result.getResponseCode() + "] message [" + result.getDebugMessage() + "]");
                return;
            }
            case 4:
                // Forwards the four stored values in the order the mode 4 constructor received
                // them.
                la.a((la) this.target, (String) this.param1, (ka) this.param2, this.param3, (JSONObject) this.param4);
                return;
            case 5:
                // Forwards param2 before param1 to match the helper's parameter order, following
                // the crosswise storage of the general constructor.
                MediationServiceImpl.h((MediationServiceImpl) this.target, (he) this.param2,
                        (com.applovin.impl.mediation.g_2) this.param1, (Activity) this.param3,
                        (com.applovin.impl.mediation.ads.a_2.a_3) this.param4);
                return;
            case 6:
                // Same crosswise order: param2 goes first and param1 second.
                x4.i((x4) this.target, (View) this.param2, (FrameLayout) this.param1, (ViewTreeObserver) this.param3, (B3_2) this.param4);
                return;
            default:
                // Reached by mode 7 and by any other value outside 0 to 6. param2 is passed last,
                // after param1, param3 and param4.
                Sdk$SDKError.Reason reason = (Sdk$SDKError.Reason) this.target;
                AnalyticsClient.a(reason, (String) this.param1, (String) this.param3, (String) this.param4, (String) this.param2);
                return;
        }
    }
}
