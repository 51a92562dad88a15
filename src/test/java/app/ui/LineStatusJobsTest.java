package app.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LineStatusJobsTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Other test runs on this machine may hold the port for a while.
        long deadline = System.currentTimeMillis() + 60000;
        while (server == null) {
            try {
                server = ApiServer.start(ApiServer.DEFAULT_PORT);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** J15: the drawer's line status row shows each line with the status the server holds. */
    @Test
    public void drawerLineStatusShowsServerStatuses() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MXDrawerLayout drawer = home.findViewById(R.id.activity_home_drawer);
        MXDrawerLayout.handleItemSelectClick(drawer, drawer.getDrawerItemById(R.id.drawer_lined_status), null);
        String shown = waitForText(home, "Minor Delays");
        assertTrue(shown, shown.contains("U6"));
    }

    static String waitForText(HomeActivity home, String wanted) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        String shown = "";
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            StringBuilder texts = new StringBuilder();
            collect(home.getWindow().getDecorView(), texts);
            shown = texts.toString();
            if (shown.contains(wanted)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + wanted + " in " + shown);
    }

    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
