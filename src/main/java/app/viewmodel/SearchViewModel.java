package app.viewmodel;

import androidx.lifecycle.C_2;
import androidx.lifecycle.U;

import java.util.ArrayList;

import uk.co.teldera.isubway.model.SearchableLocation;

public final class SearchViewModel extends U {
    public final C_2 originLoading = new C_2(Boolean.FALSE);
    public final C_2 destinationLoading = new C_2(Boolean.FALSE);
    public final C_2 selectedLocation = new C_2(null);
    /**
     * Starts at -1, while the counts below start at 0.
     */
    public final C_2 selectedIndex = new C_2(-1);
    public final C_2 originCount = new C_2(0);
    public final C_2 destinationCount = new C_2(0);
    public final C_2 queryText = new C_2("");
    public SearchableLocation origin = null;
    public SearchableLocation destination = null;
    /**
     * These lists start null, not empty, so check for null before use.
     */
    public ArrayList originResults = null;
    public ArrayList destinationResults = null;
    public ArrayList history = null;
}
