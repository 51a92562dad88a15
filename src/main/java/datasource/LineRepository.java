package datasource;

import android.content.Context;

import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

/**
 * Holds the one SubwayDataManager the app reads its network from. The application builds it at
 * start with reload; until then every accessor returns null. The accessors are one value under
 * the names its callers use.
 */
public final class LineRepository {
    private static SubwayDataManager dataManager;
    public static String currentId;

    private LineRepository() {
    }

    /**
     * Reads the network again from the assets.
     */
    public static void reload(Context context) {
        dataManager = new SubwayDataManager(context.getApplicationContext());
    }

    public static SubwayDataManager getInstance() {
        return dataManager;
    }

    public static SubwayDataManager getDataManager() {
        return dataManager;
    }

    public static SubwayDataManager getDataManagerInstance() {
        return dataManager;
    }

    public static SubwayDataManager getLoadedDataManager() {
        return dataManager;
    }

    public static SubwayDataManager getRouteDataManager() {
        return dataManager;
    }

    public static SubwayDataManager getStationManager() {
        return dataManager;
    }

    public static SubwayDataManager getStationNames() {
        return dataManager;
    }

    public static SubwayDataManager getLineIndex() {
        return dataManager;
    }

    public static SubwayDataManager lineIndex() {
        return dataManager;
    }

    public static SubwayDataManager lineStore() {
        return dataManager;
    }
}
