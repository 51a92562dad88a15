/*
 * Holds four LiveData values that are created on demand. Each getter builds its field on the first
 * call and seeds it, so observers start with a value.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProgressViewModel extends ViewModel {
    /**
     * These fields are public and stay null until their getter runs, so read them through the
     * getters.
     */
    public MutableLiveData count;
    public MutableLiveData position;
    public MutableLiveData total;
    public MutableLiveData visible;

    public final MutableLiveData<Integer> getCount() {
        if (count == null) {
            count = new MutableLiveData();
            // LiveData.setValue must run on the main thread, so the first call to any getter must
            // happen there.
            count.setValue(0);
        }
        return count;
    }

    /** The current map's id, which count holds. */
    @SuppressWarnings("unchecked")
    public final MutableLiveData<Integer> getMapId() {
        return (MutableLiveData<Integer>) getCount();
    }

    public final MutableLiveData getVisible() {
        if (visible == null) {
            visible = new MutableLiveData();
            // visible starts as true.
            visible.setValue(Boolean.TRUE);
        }
        return visible;
    }

    public final MutableLiveData getTotal() {
        if (total == null) {
            total = new MutableLiveData();
            total.setValue(0);
        }
        return total;
    }

    public final MutableLiveData getPosition() {
        if (position == null) {
            position = new MutableLiveData();
            // position starts at -1, below every zero-based index, while count and total start at
            // 0.
            position.setValue(-1);
        }
        return position;
    }
}
