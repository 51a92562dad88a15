/*
 * Shows a JSONArray as a plain list: callers assign facilities and then call refresh, which only
 * notifies the list, so assigning alone does not redraw it.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The station's facilities from the station status (facilities_status.facilities_array), one row
 * "name: status" each; refresh shows the array set last.
 */
public final class FacilitiesAdapter extends BaseAdapter {
    public JSONArray facilities;

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of failing.
        return facilities == null ? 0 : facilities.length();
    }

    @Override
    public Object getItem(int position) {
        return facilities.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row as a TextView, which holds because every row is inflated from
        // simple_list_item_1.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        // An entry that is not an object gives null here and an empty row; otherwise
        // {"name":"Lift","status":"Working"} shows "Lift: Working", and a missing key leaves that
        // side of the colon blank.
        JSONObject facility = facilities.optJSONObject(position);
        row.setText(facility == null ? "" : facility.optString("name") + ": " + facility.optString("status"));
        return row;
    }
}
