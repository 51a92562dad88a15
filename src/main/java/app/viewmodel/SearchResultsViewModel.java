package app.viewmodel;

import androidx.lifecycle.C_2;
import androidx.lifecycle.U;

import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.isubway.ui.SearchActivity;

public final class SearchResultsViewModel extends U {
    public final C_2 searchEnabled = new C_2(Boolean.TRUE);
    public final C_2 query = new C_2("");
    public final C_2 resultCount = new C_2(0);
    public final C_2 searchType = new C_2(SearchActivity.SearchType.TYPE_STATION_SEARCH);
    public final C_2 stationResults = new C_2();
    public final C_2 destinationResults = new C_2();
    public final C_2 recentResults = new C_2();
    public final C_2 combinedResults = new C_2();

    /**
     * Rebuilds combinedResults from scratch on each call: recent entries first, then destination
     * entries. A list that is still null is skipped, so the result is never null.
     */
    public final void combineResults() {
        ArrayList list = new ArrayList(); // combine the 2 lists into 1 list
        List watchables = (List) recentResults.d();
        if (watchables != null) {
            list.addAll(watchables);
        }
        watchables = (List) destinationResults.d();
        if (watchables != null) {
            list.addAll(watchables);
        }
        combinedResults.j(list);
    }
}
