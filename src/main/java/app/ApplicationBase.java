package app;

import android.app.Application;

import datasource.LineRepository;

/**
 * The application's base: BerlinApplication adds nothing to it. At start it reads the network
 * data that every screen uses.
 */
public class ApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LineRepository.reload(this);
    }
}
