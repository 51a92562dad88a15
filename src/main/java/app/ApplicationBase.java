/*
 * Starts the process in a fixed order: the framework's own set-up runs first, then the remote
 * settings singleton is made, then the network data is loaded with this application as its
 * context.
 */
package app;

import android.app.Application;

import app.remoteconfig.RemoteConfig;

import datasource.LineRepository;

/**
 * The application's base: BerlinApplication adds nothing to it. At start it binds the remote
 * settings and starts their first fetch, which the screens wait for (RemoteConfig.whenReady), and
 * loads the offline network data (LineRepository) that the map, search and planner read.
 */
public class ApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteConfig.getInstance();
        LineRepository.reload(this);
    }
}
