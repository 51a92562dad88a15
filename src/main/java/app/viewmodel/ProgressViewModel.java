package app.viewmodel;

import androidx.lifecycle.C_2;
import androidx.lifecycle.U;

/**
 * Fields start null and are created on the first getter call, so read them through the getters,
 * not directly.
 */
public class ProgressViewModel extends U {
    public C_2 count;
    public C_2 position;
    public C_2 total;
    public C_2 visible;

    public final C_2 getCount() {
        if (count == null) {
            count = new C_2();
            count.j(0);
        }
        return count;
    }

    public final C_2 getVisible() {
        if (visible == null) {
            visible = new C_2();
            visible.j(Boolean.TRUE);
        }
        return visible;
    }

    public final C_2 getTotal() {
        if (total == null) {
            total = new C_2();
            total.j(0);
        }
        return total;
    }

    public final C_2 getPosition() {
        if (position == null) {
            position = new C_2();
            // Position starts at -1, unlike the other counters, which start at 0.
            position.j(-1);
        }
        return position;
    }
}
