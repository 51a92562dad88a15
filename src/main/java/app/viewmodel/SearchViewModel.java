/*
 * Holds a search screen's state in two kinds of field. Loading flags, selection, counts and query
 * text are observable LiveData. Origin, destination and the result lists are plain fields whose
 * changes notify no observer.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import uk.co.teldera.isubway.model.SearchableLocation;

public final class SearchViewModel extends ViewModel {
    public final MutableLiveData originLoading = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData destinationLoading = new MutableLiveData(Boolean.FALSE);
    /**
     * Starts with nothing selected: selectedLocation is null and selectedIndex is -1.
     */
    public final MutableLiveData selectedLocation = new MutableLiveData(null);
    public final MutableLiveData selectedIndex = new MutableLiveData(-1);
    public final MutableLiveData<Integer> originCount = new MutableLiveData(0);
    public final MutableLiveData destinationCount = new MutableLiveData(0);
    public final MutableLiveData queryText = new MutableLiveData("");
    /** The service period's zone a planner opened with arguments shows; cleared once it plans. */
    public final MutableLiveData timezone = new MutableLiveData();
    /** True when only offline journeys are to be listed. */
    public final MutableLiveData<Boolean> offlineOnly = new MutableLiveData<>(Boolean.FALSE);
    /**
     * These plain fields start as null and stay null until assigned, so readers must check them.
     * Assigning them does not reach any observer.
     */
    public SearchableLocation origin = null;
    public SearchableLocation destination = null;
    public ArrayList originResults = null;
    public ArrayList destinationResults = null;
    public ArrayList history = null;
}
