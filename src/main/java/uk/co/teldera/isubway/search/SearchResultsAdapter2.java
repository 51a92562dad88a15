/*
 * Shows search results in a RecyclerView, one table_row_location row per SearchableLocation.
 * setItems swaps the backing list and onCreateViewHolder inflates a LocationViewHolder.
 * onBindViewHolder passes each item, with the current searchText and data manager, to the static
 * bindRow. bindRow resets the row, bolds the first match of the query in the name and shows icons
 * chosen by tag or by location type. Station rows also ask SubwayDataManager for line names and
 * station features. Each bound row gets a ClickDispatcher built from this adapter and its holder.
 */
package uk.co.teldera.isubway.search;

import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import app.route2.ClickDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.FavouriteManager;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;
import uk.co.teldera.isubway.ui.SearchFragment;

public final class SearchResultsAdapter2 extends RecyclerView.Adapter {
    public final FragmentActivity context;
    public final SubwayDataManager dataManager;
    public final SearchFragment clickListener;
    /**
     * Raw list that onBindViewHolder casts element by element to SearchableLocation, so any other
     * element type throws ClassCastException on bind.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Query used only to bold matches; empty or null means no bolding. Assigning it does not
     * rebind rows that are already shown.
     */
    public String searchText = "";

    public SearchResultsAdapter2(FragmentActivity fragmentActivity, SubwayDataManager subwayDataManager, SearchFragment searchFragment) {
        this.context = fragmentActivity;
        this.dataManager = subwayDataManager;
        this.clickListener = searchFragment;
        new LightingColorFilter(ContextCompat.getColor(fragmentActivity, R.color.material_on_primary_emphasis_medium), ContextCompat.getColor(fragmentActivity, R.color.material_on_primary_emphasis_medium));
    }

    /**
     * Static so that it can fill a LocationViewHolder from any caller given the same inputs. str
     * may be null, and the data manager is read only for STATION rows.
     */
    public static void bindRow(SearchableLocation searchableLocation, LocationViewHolder locationViewHolder, FragmentActivity context, String str, SubwayDataManager subwayDataManager) {
        int identifier;
        String name = searchableLocation.getName();
        boolean isBrandedEntrancesAvailable = false;
        // Every icon (8 is View.GONE) is reset first because RecyclerView reuses holders; without
        // this, icons from a row bound earlier would stay visible.
        locationViewHolder.homeIcon.setVisibility(8);
        locationViewHolder.workIcon.setVisibility(8);
        locationViewHolder.currentLocationIcon.setVisibility(8);
        locationViewHolder.liveLocationIcon.setVisibility(8);
        locationViewHolder.poiIcon.setVisibility(8);
        locationViewHolder.stationIcon.setVisibility(8);
        locationViewHolder.undergroundIcon.setVisibility(8);
        locationViewHolder.overgroundIcon.setVisibility(8);
        locationViewHolder.elizabethIcon.setVisibility(8);
        locationViewHolder.dlrIcon.setVisibility(8);
        locationViewHolder.showHideButton.setVisibility(8);
        locationViewHolder.tramIcon.setVisibility(8);
        locationViewHolder.carriageExitsIcon.setVisibility(8);
        // The carriage exits icon is tinted black on each bind.
        locationViewHolder.carriageExitsIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.black), PorterDuff.Mode.SRC_IN);
        locationViewHolder.stepFreeIcon.setVisibility(8);
        locationViewHolder.titleText.setText(name);
        // Bold the part of the name that matches the search text
        if (!(str == null || str.isEmpty() || name == null)) {
            // Both sides are normalized and lower-cased with Locale.ROOT, so matching ignores case
            // whatever the device locale.
            String lowerCase = SearchEngine.normalize(name).toLowerCase(Locale.ROOT);
            String lowerCase2 = SearchEngine.normalize(str).toLowerCase(Locale.ROOT);
            if (lowerCase.contains(lowerCase2)) {
                try {
                    int indexOf = lowerCase.indexOf(lowerCase2);
                    // The index found in the normalized text is applied to the original name; for
                    // example name "Bank" with query "an" gives index 1 and bolds characters 1 to
                    // 3. If normalize changed lengths, substring or setSpan can throw, and the
                    // catch keeps the plain title.
                    String substring = name.substring(indexOf, lowerCase2.length() + indexOf);
                    Spannable newSpannable = Spannable.Factory.getInstance().newSpannable(locationViewHolder.titleText.getText());
                    // Style 1 is Typeface.BOLD and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                    newSpannable.setSpan(new StyleSpan(1), indexOf, substring.length() + indexOf, 33);
                    locationViewHolder.titleText.setText(newSpannable, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                }
            }
        }
        // Subtitle hidden by default; only live or local POI rows and stations with a subtitle
        // show it.
        locationViewHolder.subtitleText.setVisibility(8);
        // A tag takes precedence: tagged locations get only the home, work or current-location
        // icon, never type icons or a subtitle, even when they are stations.
        if (searchableLocation.getLocationTag() != null) {
            if (searchableLocation.getLocationTag().equals(FavouriteManager.homeKey)) {
                locationViewHolder.homeIcon.setVisibility(0);
            }
            if (searchableLocation.getLocationTag().equals(FavouriteManager.workKey)) {
                locationViewHolder.workIcon.setVisibility(0);
            }
            if (searchableLocation.getLocationTag().equals("CurrentLocation")) {
                locationViewHolder.currentLocationIcon.setVisibility(0);
            }
        } else if (searchableLocation.getType() == SearchableLocation.Type.LOCAL_SEARCH_POI || searchableLocation.getType() == SearchableLocation.Type.LIVE_LOCATION) {
            locationViewHolder.subtitleText.setVisibility(0);
            locationViewHolder.subtitleText.setText(searchableLocation.getSubtitle());
            locationViewHolder.liveLocationIcon.setVisibility(0);
        } else if (searchableLocation.getType() == SearchableLocation.Type.STATION) {
            identifier = searchableLocation.getIdentifier();
            if (searchableLocation.getSubtitle() != null) {
                locationViewHolder.subtitleText.setText(searchableLocation.getSubtitle());
                locationViewHolder.subtitleText.setVisibility(0);
            }
            locationViewHolder.subtitleText.getContext();
            // One icon per recognised line name; unknown names are ignored and repeats just set
            // the same icon again.
            for (String lineName : (ArrayList<String>) subwayDataManager.getLineNames(identifier)) {
                switch (lineName) {
                    case "overground":
                        locationViewHolder.overgroundIcon.setVisibility(0);
                        break;
                    case "elizabeth":
                        locationViewHolder.elizabethIcon.setVisibility(0);
                        break;
                    case "dlr":
                        locationViewHolder.dlrIcon.setVisibility(0);
                        break;
                    case "tram":
                        locationViewHolder.tramIcon.setVisibility(0);
                        break;
                    case "underground":
                        locationViewHolder.undergroundIcon.setVisibility(0);
                        break;
                    default:
                        break;
                }
            }
            // Each feature icon needs an identifier other than -1, an existing station and its
            // flag set. For example a station with only stepFreeAvailable shows just stepFreeIcon.
            if (!(identifier == -1 || subwayDataManager.getStation(identifier) == null || !subwayDataManager.getStation(identifier).brandedEntrances)) {
                isBrandedEntrancesAvailable = true;
            }
            if (isBrandedEntrancesAvailable) {
                locationViewHolder.stationIcon.setVisibility(0);
            }
            if (!(identifier == -1 || subwayDataManager.getStation(identifier) == null || !subwayDataManager.getStation(identifier).showHideAvailable)) {
                locationViewHolder.showHideButton.setVisibility(0);
            }
            if (!(identifier == -1 || subwayDataManager.getStation(identifier) == null || !subwayDataManager.getStation(identifier).carriageExitsAvailable)) {
                locationViewHolder.carriageExitsIcon.setVisibility(0);
            }
            if (!(identifier == -1 || subwayDataManager.getStation(identifier) == null || !subwayDataManager.getStation(identifier).stepFreeAvailable)) {
                locationViewHolder.stepFreeIcon.setVisibility(0);
            }
        } else if (searchableLocation.getType() == SearchableLocation.Type.POI) {
            locationViewHolder.poiIcon.setVisibility(0);
        } else if (searchableLocation.getType() == SearchableLocation.Type.CURRENT_LOCATION) {
            locationViewHolder.currentLocationIcon.setVisibility(0);
        }
    }

    /**
     * Removal is announced with the old size before clear, then insertion with the new size, so
     * the RecyclerView swaps every row instead of diffing.
     */
    public final void setItems(List list) {
        ArrayList arrayList = this.items;
        notifyItemRangeRemoved(0, arrayList.size());
        arrayList.clear();
        arrayList.addAll(list);
        notifyItemRangeInserted(0, arrayList.size());
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        LocationViewHolder locationViewHolder = (LocationViewHolder) viewHolder;
        ArrayList arrayList = this.items;
        // Guards against positions past the list end; such a holder keeps its previous content and
        // listener.
        if (arrayList.size() > i) {
            SearchableLocation searchableLocation = (SearchableLocation) arrayList.get(i);
            FragmentActivity context = this.context;
            String str = this.searchText;
            SubwayDataManager subwayDataManager = this.dataManager;
            bindRow(searchableLocation, locationViewHolder, context, str, subwayDataManager);
            // A fresh listener on every bind ties the click to this holder rather than to a row it
            // showed before.
            locationViewHolder.itemView.setOnClickListener(new ClickDispatcher(20, this, locationViewHolder));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches rows itself; the view type is
        // ignored, so every row uses the same layout.
        return new LocationViewHolder(LayoutInflater.from(this.context).inflate(R.layout.table_row_location, viewGroup, false));
    }
}
