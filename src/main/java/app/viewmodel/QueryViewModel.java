package app.viewmodel;

import androidx.lifecycle.C_2;
import androidx.lifecycle.U;

public final class QueryViewModel extends U {
    /**
     * Starts as an empty string, not null.
     */
    public final C_2 query = new C_2("");
}
