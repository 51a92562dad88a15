/*
 * Checks under Robolectric that a consent request reports NOT_REQUIRED and writes nothing to the
 * ad log while logging is off, and that the same request writes its steps once logging is on. The
 * callback stores the status in a one-element array, and each request is followed by idling the
 * main looper so that queued callbacks run before the asserts.
 */
package app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.melvovio.advertising.adlogs.AdLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad log's writing half and the consent check: the consent request goes through the consent
 * manager, and with ad logging on its steps land in the day's file under the cache's adlog folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLogTest {

    @Test
    public void consentCheckIsWrittenToTheDaysAdLogOnlyWithLoggingOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback write a result the test method can read;
        // -1 shows that no update arrived.
        int[] status = {-1};
        ConsentCallback callback = new ConsentCallback() {
            @Override
            public void onConsentInfoUpdated(ConsentInformation information) {
                status[0] = information.getConsentStatus();
            }

            @Override
            public void onConsentFormLoaded(ConsentInformation information) {
            }

            @Override
            public void onConsentError(Exception e) {
            }
        };
        // Today's file under the cache's adlog folder, named with the default locale's yyyy-MM-dd
        // date plus .txt.
        File log = new File(new File(activity.getCacheDir(), "adlog"),
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".txt");

        // The logger needs a context before either request so that it has somewhere to write.
        AdLogger.getInstance().setContext(activity);
        ConsentManager.getInstance().requestConsentInfo(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, status[0]);
        // The first request, made with logging off, must not have created the file.
        assertFalse(log.exists());

        AdLogger.getInstance().setLoggingEnabled(activity, true);
        ConsentManager.getInstance().requestConsentInfo(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Each expected entry must follow a closing bracket and end in a newline, so a match needs
        // the whole tail of a log line; the file text is given as the failure message.
        assertTrue(text, text.contains("] [n] check consent\n"));
        assertTrue(text, text.contains("] [n] check consent no form\n"));
    }
}
