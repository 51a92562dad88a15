package app;

import android.app.Application;

/**
 * The application's base: BerlinApplication adds nothing to it.
 */
public class ApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
