/*
 * Checks the start-up chain under Robolectric. The application object must be BerlinApplication,
 * and LineRepository must give a data manager before any activity is built. The HomeActivity set
 * up afterwards must show the fragment tagged MXMapFragment.
 */
package uk.co.teldera.isubway;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import datasource.LineRepository;
import uk.co.teldera.isubway.ui.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The program starts as Android starts it: the application, then the launcher with the subway map. */
    @Test
    public void launcherShowsTheSubwayMap() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BerlinApplication);
        assertNotNull(LineRepository.getDataManager());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("MXMapFragment").isVisible());
    }
}
