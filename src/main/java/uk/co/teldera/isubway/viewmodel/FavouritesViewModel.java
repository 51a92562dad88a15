/*
 * Keeps the favourites screen's observable state in LiveData fields that start with defined
 * values: not editing, NONE for both statuses, 0 for both update times. Some fields are second
 * names for one object rather than separate values.
 */
package uk.co.teldera.isubway.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the favourites screen, kept by the activity: whether the list is in edit mode
 * (modeActive, also read as editMode and startAtHomeLocation), and the service status shown on the home and work cards
 * with the time each was last updated.
 */
public final class FavouritesViewModel extends ViewModel {

    /** Service status of a home or work station, in the order the cards style them. */
    public enum StationStatus {
        NONE,
        CHECKING,
        GOOD_SERVICE,
        DELAYS,
        DISRUPTED,
        CLOSED
    }

    public final MutableLiveData<Boolean> modeActive = new MutableLiveData<>(Boolean.FALSE);
    /**
     * The same object as modeActive, not a copy, so a value set through either name reaches
     * observers of all three names.
     */
    public final MutableLiveData<Boolean> editMode = modeActive;
    /** modeActive, as the home and work cards read it: while editing they pick a station. */
    public final MutableLiveData<Boolean> startAtHomeLocation = modeActive;
    public final MutableLiveData<StationStatus> homeStatus = new MutableLiveData<>(StationStatus.NONE);
    public final MutableLiveData<StationStatus> workStatus = new MutableLiveData<>(StationStatus.NONE);
    /**
     * Both update times start at 0 and hold whatever value is posted later; home and work are
     * tracked separately.
     */
    public final MutableLiveData<Long> homeUpdated = new MutableLiveData<>(0L);
    public final MutableLiveData<Long> workUpdated = new MutableLiveData<>(0L);
}
