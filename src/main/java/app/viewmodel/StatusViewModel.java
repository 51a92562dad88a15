package app.viewmodel;

import androidx.lifecycle.C_2;
import androidx.lifecycle.U;

public final class StatusViewModel extends U {
    public C_2 lastUpdated = new C_2(0L);
    public final C_2 loading = new C_2(Boolean.FALSE);
    public final C_2 pageIndex = new C_2(0);
    public final C_2 retryCount = new C_2(0);
    public final C_2 selectedIndex = new C_2(0);

    public final C_2 getLastUpdated() {
        // lastUpdated is the only non-final field, so it may have been set to null; it is then
        // recreated holding 0L.
        if (lastUpdated == null) {
            lastUpdated = new C_2();
            lastUpdated.j(0L);
        }
        return lastUpdated;
    }
}
