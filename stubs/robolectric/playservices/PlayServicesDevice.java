/*
 * Stand-in for Google Play services, the host program on the phone that the served play-services
 * libraries (base, location, maps) call into (it can't be had on this machine; this is not Google's
 * code). This base class of the test classes puts it on the Robolectric device: Robolectric shadows
 * of the entry points the app calls, in this package (PlayServicesLocation: availability and the
 * fused location provider; PlayServicesMaps: the Google map of a MapView). Without it the libraries
 * find no Play services. It needs Robolectric, so the build compiles it with the tests.
 */
package playservices;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A test class that extends this runs on a Robolectric device with the Play services stand-in (Robolectric takes a superclass's Config). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesLocation.Availability.class, PlayServicesLocation.Services.class,
        PlayServicesMaps.View.class, PlayServicesMaps.Map.class, PlayServicesMaps.MapMarker.class,
        PlayServicesMaps.MapPolyline.class, PlayServicesMaps.Camera.class, PlayServicesMaps.Icons.class})
public abstract class PlayServicesDevice {
}
