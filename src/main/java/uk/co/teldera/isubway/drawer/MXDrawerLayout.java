/*
 * Side navigation drawer that turns an XML resource into a list of rows, reorders and filters
 * them, and inflates one view per shown row into menuList. setDrawerItems parses the XML into
 * mDrawerItems and then selects a row or refreshes. refreshMenu posts refreshMenuItems to the main
 * thread, which re-sorts the list from remote config, drops rows that subscription state or
 * settings hide, and builds each view with getMenuView. Row clicks come back through the static
 * handlers to the listener. mDrawerItems stays null until setDrawerItems runs, so refreshing or
 * selecting must come after it.
 */
package uk.co.teldera.isubway.drawer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melvovio.subscription.library.BillingHandler;
import com.melvovio.subscription.library.SubscriptionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.utils.AppConfig;
import uk.co.teldera.isubway.utils.AppUtils;

import androidx.core.content.ContextCompat;
import app.drawer.CloseButtonRow;
import app.drawer.DividerRow;
import app.drawer.DrawerItemListener;
import app.drawer.DrawerRow;
import app.drawer.ImageLoadListener;
import app.drawer.RemoteLinkRow;
import app.drawer.RowClickListener;
import app.drawer.SpacerRow;
import app.remoteconfig.RemoteConfig;

public class MXDrawerLayout extends LinearLayout {

    /**
     * Keys that get MAIN_ROW when no remote order is applied; every other RemoteLinkRow key
     * becomes BOTTOM_ROW.
     */
    private static final List<String> MAIN_BUTTONS = Arrays.asList(
            "map", "route", "favourites",
            "linestatus", "planned");

    /**
     * Container the row views go into; it stays null in the layout editor, where init inflates
     * nothing, and refreshMenuItems then does nothing.
     */
    private LinearLayout menuList;
    private DrawerItemListener listener;
    /**
     * Rows in display order; null until parseDrawerItems runs, then replaced again by each sort.
     */
    private ArrayList<DrawerRow> mDrawerItems;

    private void inflate() {
        LayoutInflater.from(getContext()).inflate(2131558629, this, true);
    }

    private void init() {
        if (!isInEditMode()) {
            inflate();
            loadUI();
        }
    }

    private void loadUI() {
        menuList = findViewById(2131362655);
    }

    /**
     * Flags every row whose text id matches and clears the flag on all others; the rebuild then
     * shows the marker only on the flagged rows.
     */
    private void selectAndRefresh(int id){
        for (DrawerRow item: mDrawerItems){
            item.flagged = (item.getTextId() == id);
        }
        refreshMenu();
    }

    /**
     * Returns the first row with this text id, or null when none matches.
     */
    public DrawerRow getDrawerItemById(int id) {
        for (DrawerRow item : mDrawerItems) {
            if (item.getTextId() == id) {
                return item;
            }
        }
        return null;
    }

    private int getTextColor(boolean on) {
        return 2131099725;
    }

    private int getBackgroundColor(boolean on) {
        // These return colour resource ids; the call sites resolve them with
        // ContextCompat.getColor.
        return !on ? 2131100654 : 2131100657;
    }

    private int getIconColour(boolean on) {
        return on ? 2131099756 : 2131099760;
    }

    /**
     * A null row, or one that reports itself not visible, cannot be selected.
     */
    private boolean canSelectThisItem(DrawerRow item){
        return item != null && item.isVisible();
    }

    private View getMenuView(DrawerRow item) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Main and bottom rows share one path and differ only in the layout inflated, the bottom
        // layout replacing the main one.
        if (item.getType() == DrawerItem.DrawerRowType.MAIN_ROW || item.getType() == DrawerItem.DrawerRowType.BOTTOM_ROW) {
            v = inflater.inflate(2131558506, null, false);
            if (item.getType() == DrawerItem.DrawerRowType.BOTTOM_ROW) {
                v = inflater.inflate(2131558508, null, false);
            }
            TextView textView = v.findViewById(2131363242);
            ImageView icon = v.findViewById(2131362497);
            ImageView accessoryIcon = v.findViewById(2131362922);
            View selected = v.findViewById(2131361896);

            // The cast requires every row typed MAIN_ROW or BOTTOM_ROW to be a RemoteLinkRow;
            // sortDrawerWithRemoteConfig is where those types are set.
            RemoteLinkRow remoteLinkRow = (RemoteLinkRow) item;
            boolean flagged = item.flagged;
            // Two default titles are swapped for other string resources; any other title is shown
            // as parsed.
            if (item.getDefaultTitle().equals(getContext().getString(2131952162))) {
                textView.setText(getContext().getString(2131952692));
            } else if (item.getDefaultTitle().equals(getContext().getString(2131952552))) {
                textView.setText(getContext().getString(2131952551));
            } else {
                textView.setText(item.getDefaultTitle());
            }
            if(flagged){
                selected.setVisibility(View.VISIBLE);
            }else{
                selected.setVisibility(View.GONE);
            }

            textView.setTextColor(ContextCompat.getColor(getContext(), getTextColor(flagged)));
            v.setBackgroundColor(ContextCompat.getColor(getContext(), getBackgroundColor(flagged)));

            // optString gives an empty string when the key is absent, which fails the length
            // check, so rows without a remote icon fall back to the tinted local icon.
            String iconUrl = remoteLinkRow.config.optString("iconURL");
            if (iconUrl != null && iconUrl.length() >= 5 && iconUrl.startsWith("https")) {
                icon.setVisibility(View.VISIBLE);
                String svgimage = remoteLinkRow.config.optString("iconURL");
                try {
                    // Glide cannot load into a destroyed activity
                    if (getContext() != null && (!(getContext() instanceof Activity) || !((Activity) getContext()).isDestroyed())) {
                        RequestManager requestManager = Glide.with(getContext());
                        requestManager.asDrawable()
                                .load(svgimage)
                                .listener(new ImageLoadListener(this, flagged, icon, item))
                                .into(icon);
                    }
                } catch (Exception e) {
                    AppUtils.logError("MXDrawerLayout", "getMenuView [" + item.getDefaultTitle() + "] Exception loading glide image - probably activity destroyed");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else if (getContext() != null) {
                icon.setImageDrawable(
                        AppUtils.tintDrawable(getContext(), item.getIconId(), getIconColour(flagged)));

            }

            // Unlike the main icon, the accessory icon has no local fallback: without an https URL
            // it is hidden.
            String accessoryIconUrl = remoteLinkRow.config.optString("accessoryIconURL");

            if (accessoryIconUrl != null && accessoryIconUrl.length() >= 5 && accessoryIconUrl.startsWith("https")) {
                accessoryIcon.setVisibility(View.VISIBLE);
                try {
                    RequestManager requestManager = Glide.with(getContext());
                    requestManager.asDrawable()
                            .load(remoteLinkRow.config.optString("accessoryIconURL"))
                            .into(accessoryIcon);
                } catch (Exception e) {
                    AppUtils.logError("MXDrawerLayout", "Exception loading glide image - probably activity destroyed");
                    e.printStackTrace();
                }
            } else {
                accessoryIcon.setVisibility(View.GONE);
            }

            // The last argument is 0 for ordinary rows and 1 for the close button below;
            // RowClickListener is given this drawer so it can call back into it.
            v.setOnClickListener(new RowClickListener(this, item, 0));


        } else {
            // For rows that are neither MAIN_ROW nor BOTTOM_ROW, the close button gets its own
            // layout with the click on its image, a divider uses the divider layout, and any other
            // row such as a spacer reuses that layout with the line made INVISIBLE, so it keeps
            // its height but draws nothing.
            if (item instanceof CloseButtonRow) {
                v = inflater.inflate(2131558505, null, false);
                ImageView imageView = v.findViewById(2131362268);
                imageView.setOnClickListener(new RowClickListener(this, item, 1));
            } else if (item instanceof DividerRow) {
                v = inflater.inflate(2131558504, null, false);
            } else {
                v = inflater.inflate(2131558504, null, false);
                View divider = v.findViewById(2131362254);
                divider.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    /**
     * Both constructors inflate at once, so outside the layout editor menuList is set by the end
     * of construction.
     */
    public MXDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXDrawerLayout(Context context) {
        super(context);
        init();
    }

    public void refreshMenu() {
        AppUtils.logDebug("MXDrawerLayout", "refreshMenu");
        // Posting to the main looper lets callers on any thread ask for a rebuild; the rebuild
        // runs later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(this::refreshMenuItems);
    }

    private void refreshMenuItems() {
        if (menuList != null) {
            // Old views are cleared only when rows exist; with an empty list the sort below still
            // adds a close row.
            if (mDrawerItems.size() > 0) {
                menuList.removeAllViews();
            }

            // The sort runs on every refresh against the current list, which a previous remote
            // order may already have trimmed to the listed keys.
            sortDrawerWithRemoteConfig();

            // Each continue below hides a row for this rebuild only; if any check throws, the
            // error is recorded and the row is still added.
            for (DrawerRow item : mDrawerItems) {
                try {
                    if ("sub_offer".equals(item.getKey())) {
                        if (!AppConfig.enabled) {
                            continue;
                        }
                        JSONObject settings = AppConfig.settings;
                        // The title swap happens before the purchase check, so it stays on the row
                        // even when the row is then skipped.
                        if (settings.optString("title").equalsIgnoreCase(getContext().getString(2131952552))) {
                            item.defaultTitle = getContext().getString(2131952551);
                        }
                        if (SubscriptionManager.getInstance().hasAnyPurchase()) {
                            continue;
                        }
                    } else if ("upgrade".equals(item.getKey())
                            && SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY) {
                        // && binds tighter than ||, so the upgrade row is hidden when premium
                        // access comes without an active subscription, or when purchases exist but
                        // none is a subscription; with one purchase and no subscription purchase
                        // it is hidden whatever the other checks return.
                        if (!AppUtils.hasActiveSubscription() && AppUtils.hasPremiumAccess()
                                || SubscriptionManager.getInstance().purchases.size() > 0
                                && !SubscriptionManager.getInstance().hasSubscriptionPurchase()) {
                            continue;
                        }
                    } else if ("managesubscription".equals(item.getKey())
                            && SubscriptionManager.getInstance().state == BillingHandler.InitialisationState.STATE_READY) {
                        // The manage row is hidden when there is no purchase at all, or when
                        // purchases exist but none is a subscription.
                        if (!SubscriptionManager.getInstance().hasAnyPurchase()
                                || SubscriptionManager.getInstance().purchases.size() > 0
                                && !SubscriptionManager.getInstance().hasSubscriptionPurchase()) {
                            continue;
                        }
                    }

                    // Each RemoteLinkRow reloads from settings on every refresh; a remote row
                    // whose config then has no title is not shown.
                    if (item instanceof RemoteLinkRow) {
                        ((RemoteLinkRow) item).loadFromSettings();

                        RemoteLinkRow rowItem = (RemoteLinkRow) item;
                        if (rowItem.isRemoteItem()) {
                            if (!rowItem.config.has("title")) {
                                continue;
                            }
                        }
                    }

                    if ("mytrains".equals(item.getKey())) {
                        if (RemoteConfig.getInstance().remoteConfig.getBoolean("tube_mytrains_links_disabled")) {
                            continue;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                menuList.addView(getMenuView(item));
            }
        }
    }

    /**
     * With no parsed rows this only refreshes. A selectedId that is missing or hidden flags
     * nothing, and on that path it also only refreshes.
     */
    public void setDrawerItems(int xmlResId, int selectedId) {
        // Each call starts from a fresh list, so earlier flags and any earlier remote reordering
        // are discarded.
        parseDrawerItems(xmlResId);
        if (mDrawerItems != null && mDrawerItems.size() > 0
                && canSelectThisItem(getDrawerItemById(selectedId))) {
            // The condition matches setSelectedMenuItem's own check, so this path always refreshes
            // once, through selectAndRefresh.
            setSelectedMenuItem(selectedId);
        } else {
            refreshMenu();
        }
    }

    public void setSelectedMenuItem(int selectedId) {
        // Missing or unselectable ids are ignored, with no refresh.
        if(canSelectThisItem(getDrawerItemById(selectedId))){
            selectAndRefresh(selectedId);
        }
    }

    public void setOnDrawerItemClickListener(DrawerItemListener listener) {
        this.listener = listener;
    }

    /**
     * Flags and refreshes before notifying; the listener must be a HomeActivity, since it is cast
     * to one.
     */
    private void onMenuItemSelected(DrawerRow item, View view) {
        if (listener != null) {
            setSelectedMenuItem(item.getTextId());
            ((HomeActivity) listener).onDrawerItemSelected(item);
        }
    }

    /**
     * Notifies the same callback as onMenuItemSelected but leaves the flags and views unchanged.
     */
    private void onMenuItemNotify(DrawerRow item, View view) {
        if (listener != null) {
            ((HomeActivity) listener).onDrawerItemSelected(item);
        }
    }

    private static final String TAG = "MXDrawerLayout";

    private void parseDrawerItems(int xmlResId) {
        // The list is replaced first, so if the resource cannot be opened the drawer keeps an
        // empty list and the later sort gives it only a close row.
        mDrawerItems = new ArrayList<>();
        XmlPullParser xpp;
        int eventType;

        try {
            xpp = getResources().getXml(xmlResId);
            // next() moves the parser past START_DOCUMENT to the first real event before the loop
            // starts.
            xpp.next();
            eventType = xpp.getEventType();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        // A failing element is logged and skipped; a failing parser ends the parse
        try {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    try {
                        // Unrecognised tags fall through the switch and add nothing.
                        switch (xpp.getName()) {
                            case "item":
                            case "close":
                                String title = xpp.getAttributeValue(null, "title");
                                String icon = xpp.getAttributeValue(null, "icon");
                                String id = xpp.getAttributeValue(null, "id");
                                xpp.getAttributeValue(null, "enabled");
                                String tag = xpp.getAttributeValue(null, "tag");
                                String isSelectionDisabled = xpp.getAttributeValue(null, "selectionDisabled");
                                DrawerRow row;
                                // Item rows get an empty JSONObject config for getMenuView and the
                                // filters to read; close rows get none.
                                if (xpp.getName().equals("item")) {
                                    row = new RemoteLinkRow();
                                    ((RemoteLinkRow) row).config = new JSONObject();
                                } else {
                                    row = new CloseButtonRow();
                                }
                                // Ids and icons are written as "@" followed by a number, so "@42"
                                // becomes 42; a missing id or icon throws here, and the
                                // per-element catch drops only that row.
                                row.setTextId(Integer.parseInt(id.replace("@", "")));
                                row.defaultTitle = resIdToString(title);
                                row.setIconId(Integer.parseInt(icon.replace("@", "")));
                                row.setKey(tag);
                                // Only the exact string "true" hides the row.
                                if(isSelectionDisabled != null && isSelectionDisabled.equals("true")){
                                    row.hide();
                                }
                                mDrawerItems.add(row);
                                break;
                            case "space":
                                mDrawerItems.add(new SpacerRow());
                                break;
                            case "divider":
                                mDrawerItems.add(new DividerRow());
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                // Advancing after every event, failed elements included, keeps one bad element
                // from stopping the parse.
                eventType = xpp.next();
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private String resIdToString(String id) {
        // A title beginning with "@" is a string resource id, so "@42" loads resource 42; any
        // other title is used as written, and a null title throws into the caller's per-element
        // catch.
        if (id.startsWith("@")) {
            int resId = Integer.parseInt(id.replace("@", ""));
            return getResources().getString(resId);
        } else {
            return id;
        }
    }

    private void sortDrawerWithRemoteConfig() {
        // Expected shape is {"top_menu":[keys],"bottom_menu":[keys]}, where "space" inserts a
        // spacer; for {"top_menu":["map","space","route"],"bottom_menu":["favourites"]} the result
        // is close, map, spacer, route, divider, favourites, with map and route typed MAIN_ROW and
        // favourites BOTTOM_ROW.
        String order = RemoteConfig.getInstance().remoteConfig.getString("side_menu_row_order");
        boolean ordered = false;
        if (order != null && order.length() > 0) {
            try {
                JSONObject orderObject = new JSONObject(order);
                if (orderObject.has("top_menu") || orderObject.has("bottom_menu")) {
                    // Rows whose keys are not listed are dropped; a key matching several rows adds
                    // all of them, and a key listed twice adds its rows twice.
                    ArrayList<DrawerRow> newOrderedMenu = new ArrayList<>();
                    JSONArray topMenu = orderObject.optJSONArray("top_menu");
                    if (topMenu != null) {
                        for (int i = 0; i < topMenu.length(); i++) {
                            String id = topMenu.optString(i);
                            if (id.equals("space")) {
                                newOrderedMenu.add(new SpacerRow());
                            } else {
                                for (DrawerRow item : mDrawerItems) {
                                    if (id.equals(item.getKey())) {
                                        newOrderedMenu.add(item);
                                        item.setType(DrawerItem.DrawerRowType.MAIN_ROW);
                                    }
                                }
                            }
                        }
                    }

                    // The divider depends only on both keys being present, even if one of them is
                    // empty or not an array.
                    if (orderObject.has("top_menu") && orderObject.has("bottom_menu")) {
                        newOrderedMenu.add(new DividerRow());
                    }

                    JSONArray bottomMenu = orderObject.optJSONArray("bottom_menu");
                    if (bottomMenu != null) {
                        for (int i = 0; i < bottomMenu.length(); i++) {
                            String id = bottomMenu.optString(i);
                            if (id.equals("space")) {
                                newOrderedMenu.add(new SpacerRow());
                            } else {
                                for (DrawerRow item : mDrawerItems) {
                                    if (id.equals(item.getKey())) {
                                        newOrderedMenu.add(item);
                                        item.setType(DrawerItem.DrawerRowType.BOTTOM_ROW);
                                    }
                                }
                            }
                        }
                    }

                    mDrawerItems = newOrderedMenu;
                    ordered = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without a usable remote order, rows keep the default main/bottom split
        if (!ordered) {
            // Only RemoteLinkRows are retyped: key map becomes MAIN_ROW, and any key outside
            // MAIN_BUTTONS, or a null key, becomes BOTTOM_ROW.
            for (DrawerRow item : mDrawerItems) {
                if (item instanceof RemoteLinkRow) {
                    if (MAIN_BUTTONS.contains(item.key)) {
                        item.type = DrawerItem.DrawerRowType.MAIN_ROW;
                    } else {
                        item.type = DrawerItem.DrawerRowType.BOTTOM_ROW;
                    }
                }
            }
        }

        // The close button must come first; one is added unless the list already starts with one,
        // for example when a remote order's first key matched a close row.
        if (mDrawerItems.isEmpty() || !(mDrawerItems.get(0) instanceof CloseButtonRow)) {
            mDrawerItems.add(0, new CloseButtonRow());
        }
    }


    /**
     * These static methods expose private behaviour to code outside the class that holds a drawer
     * reference.
     */
    public static void handleItemSelectClick(MXDrawerLayout drawer, DrawerRow item, View view) {
        drawer.onMenuItemSelected(item, view);
    }

    public static void handleItemNotifyClick(MXDrawerLayout drawer, DrawerRow item, View view) {
        drawer.onMenuItemNotify(item, view);
    }

    /**
     * Rebuilds at once on the calling thread, unlike refreshMenu, which posts to the main thread.
     */
    public static void refreshMenuDeferred(MXDrawerLayout drawer) {
        drawer.refreshMenuItems();
    }

    public static int getIconColourFor(MXDrawerLayout drawer, boolean on) {
        return drawer.getIconColour(on);
    }
}
