package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class PlannerJobsTest {

    /** J4: the map's plan button opens the planner; two stations picked from its search list are planned. */
    @Test
    public void plannerPicksStationsAndPlans() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mapZoomOut).performClick();
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("d"));
        pick(home, R.id.start_location_input, "Alexanderplatz");
        pick(home, R.id.end_location_input, "Kochstra");
        System.out.println("TEXTS " + texts(home.findViewById(R.id.mainContent)));
        home.findViewById(R.id.btn_plan_card).performClick();
        idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment"));
        System.out.println("TEXTS " + texts(home.findViewById(R.id.mainContent)));
    }

    static void pick(HomeActivity home, int field, String query) {
        EditText input = home.findViewById(field);
        input.requestFocus();
        input.setText(query);
        idle();
        RecyclerView list = home.findViewById(R.id.route_planner_search_field).findViewById(R.id.search_results_list);
        System.out.println("LIST " + texts(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
