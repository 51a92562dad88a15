package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.isubway.ui.SearchActivity;

public final class SearchResultsViewModel extends ViewModel {
    public final MutableLiveData<Boolean> searchEnabled = new MutableLiveData<>(Boolean.TRUE);
    public final MutableLiveData<String> query = new MutableLiveData<>("");
    public final MutableLiveData<Integer> resultCount = new MutableLiveData<>(0);
    public final MutableLiveData searchType = new MutableLiveData(SearchActivity.SearchType.TYPE_STATION_SEARCH);
    public final MutableLiveData stationResults = new MutableLiveData();
    public final MutableLiveData destinationResults = new MutableLiveData();
    public final MutableLiveData recentResults = new MutableLiveData();
    public final MutableLiveData combinedResults = new MutableLiveData();
    /**
     * stationResults, the location picked in the results: the search screen returns it, the route
     * planner puts it in the field being edited.
     */
    public final MutableLiveData stationResult = stationResults;
    /** stationResult, under the name the result clicks use. */
    public final MutableLiveData originLoading = stationResult;
    /** query, under the name the typing watchers use. */
    public final MutableLiveData selectedIndex = query;
    /** searchEnabled, under the name the query observer uses. */
    public final MutableLiveData searchActive = searchEnabled;
    /** resultCount (the map whose stations are searched), under the name the result handler uses. */
    public final MutableLiveData selectedCategory = resultCount;

    /**
     * Rebuilds combinedResults from scratch on each call: recent entries first, then destination
     * entries. A list that is still null is skipped, so the result is never null.
     */
    public final void combineResults() {
        ArrayList list = new ArrayList(); // combine the 2 lists into 1 list
        List watchables = (List) recentResults.getValue();
        if (watchables != null) {
            list.addAll(watchables);
        }
        watchables = (List) destinationResults.getValue();
        if (watchables != null) {
            list.addAll(watchables);
        }
        combinedResults.setValue(list);
    }
}
