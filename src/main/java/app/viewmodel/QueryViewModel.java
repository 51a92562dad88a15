/*
 * Holds one query string in LiveData, starting as the empty string.
 */
package app.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class QueryViewModel extends ViewModel {
    public final MutableLiveData<String> query = new MutableLiveData<>("");
}
