/*
 * Keeps the line status screen's observable state: a TimePeriod starting at NOW, the pinned-only
 * flag starting TRUE, and a loading flag starting FALSE. b and period are the very object
 * timePeriod, c and ready are pinnedOnly, and isLoading is loading, so a value set through any
 * name is seen through all of them.
 */
package uk.co.teldera.isubway.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the line status screen: the period shown (timePeriod, also read as b and period),
 * whether only the user's lines are listed (pinnedOnly, the My lines tab, also read as c and
 * ready), and whether a status request is running (loading, also read as isLoading).
 */
public final class LineStatusViewModel extends ViewModel {

    /** The statuses shown: now, at the weekend or planned. LineStatusManager relies on this order. */
    public enum TimePeriod {
        NOW("now"),
        WEEKEND("weekend"),
        FUTURE("planned");

        /**
         * Not the constant's name: FUTURE reports planned, so analytics code must call getKey
         * rather than name().
         */
        private final String key;

        TimePeriod(String key) {
            this.key = key;
        }

        /** The analytics name of the period. */
        public String getKey() {
            return key;
        }
    }

    public final MutableLiveData<TimePeriod> timePeriod = new MutableLiveData<>(TimePeriod.NOW);
    public final MutableLiveData<TimePeriod> b = timePeriod;
    public final MutableLiveData<TimePeriod> period = timePeriod;
    /**
     * Starts TRUE, so the list first shows only the user's lines.
     */
    public final MutableLiveData<Boolean> pinnedOnly = new MutableLiveData<>(Boolean.TRUE);
    public final MutableLiveData<Boolean> c = pinnedOnly;
    public final MutableLiveData<Boolean> ready = pinnedOnly;
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>(Boolean.FALSE);
    public final MutableLiveData<Boolean> isLoading = loading;
}
