/*
 * A drawer row whose title can come from remote config: loadFromSettings finds the JSON object
 * whose id matches the row key and stores it, and getDefaultTitle reads its title, falling back to
 * the default title. isRemoteItem checks the key against a fixed set of nine names.
 */
package app.drawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.remoteconfig.RemoteConfig;

public final class RemoteLinkRow extends DrawerRow {
    public JSONObject config;

    @Override
    public String getDefaultTitle() {
        // config must be set first, normally by loadFromSettings, or this throws a
        // NullPointerException.
        return this.config.optString("title", this.defaultTitle);
    }

    public boolean isRemoteItem() {
        String key = getKey();
        return "travel_news".equals(key) || "travel_guide".equals(key) || "remote_side_menu_item_1".equals(key)
                || "remote_side_menu_item_2".equals(key) || "remote_side_menu_item_3".equals(key) || "green_guide".equals(key)
                || "green_blog".equals(key) || "drawer_widgets".equals(key) || "sub_offer".equals(key);
    }

    /**
     * Looks up this row's entry by key in the remote side menu links, or in the row
     * overrides when no links are set. Falls back to an empty object.
     */
    public void loadFromSettings() {
        JSONArray remoteRows;
        String key = getKey();
        try {
            String remoteRowsString = RemoteConfig.getInstance().config.getString("side_menu_links");
            int i = 0;
            JSONObject foundJson = null;
            // A length over 2 skips an empty array such as [], and the overrides list is read only
            // when the links value is null or that short.
            if (remoteRowsString != null && remoteRowsString.length() > 2) {
                remoteRows = new JSONArray(remoteRowsString);
                for (; i < remoteRows.length(); i++) {
                    // There is no break, so when several entries share the id, the last one wins.
                    if (remoteRows.getJSONObject(i).optString("id", "").equals(key)) {
                        foundJson = remoteRows.getJSONObject(i);
                    }
                }
            } else {
                String overridesString = RemoteConfig.getInstance().config.getString("side_menu_row_overrides");
                if (overridesString != null && overridesString.length() > 2) {
                    remoteRows = new JSONArray(overridesString);
                    for (; i < remoteRows.length(); i++) {
                        if (remoteRows.getJSONObject(i).optString("id", "").equals(key)) {
                            foundJson = remoteRows.getJSONObject(i);
                        }
                    }
                }
            }
            this.config = foundJson;
        } catch (JSONException e2) {
            // On a parse error config keeps its earlier value, so a repeat call after a failure
            // leaves the previous entry in place.
            e2.printStackTrace();
        }
        if (this.config == null) {
            this.config = new JSONObject();
        }
    }
}
