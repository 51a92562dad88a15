/*
 * Holds observable UI state: the last update time, a loading flag, page and retry counters, a
 * selection index, and the home screen's inset and keyboard values.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class StatusViewModel extends ViewModel {
    /**
     * lastUpdated is the only field that is not final, so it can be replaced. getLastUpdated
     * rebuilds it with 0L if it was set to null.
     */
    public MutableLiveData lastUpdated = new MutableLiveData(0L);
    public final MutableLiveData loading = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData pageIndex = new MutableLiveData(0);
    public final MutableLiveData<Integer> retryCount = new MutableLiveData<>(0);
    public final MutableLiveData selectedIndex = new MutableLiveData(0);
    // The home screen's window insets (HomeActivityCallbacks records them, HomeActivity reads them).
    public final MutableLiveData topInset = new MutableLiveData(0);
    public final MutableLiveData bottomInset = new MutableLiveData(0);
    public final MutableLiveData imeVisible = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData imeHeight = new MutableLiveData(0);
    // The bar heights that the subscription screens take: the top and bottom insets.
    public final MutableLiveData<Integer> statusBarHeight = topInset;
    public final MutableLiveData<Integer> navigationBarHeight = bottomInset;

    public final MutableLiveData getLastUpdated() {
        if (lastUpdated == null) {
            lastUpdated = new MutableLiveData();
            // 0L keeps the value a Long, which matches the field's initial value.
            lastUpdated.setValue(0L);
        }
        return lastUpdated;
    }
}
