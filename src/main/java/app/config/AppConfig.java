/*
 * Acts as a lazily made singleton that loads the map configs from the assets on first need and
 * answers lookups by index and by id, while its other constructors only fill view and text fields
 * for screens. The map list is read once under the instance lock and then kept, so getMapConfig
 * and its aliases depend on getMapCount having succeeded.
 */
package app.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.Scanner;

import bindings.CardBinding;
import datasource.LineRepository;
import views.ViewBundle;

/**
 * The app's configuration. getInstance() gives the one instance that says where the network data
 * lies (dataFolder, under the assets) and holds the map configs, read in order from the JSON array
 * in the asset MAP_CONFIGS: map 0 is the standard map, and the last one the beta map that the map
 * switcher shows only when remote config enables it. The static switches turn the journey
 * planner's modes on; screens may only turn them off.
 *
 * The same class also carries the texts of one route result row (AppConfig(int) with label, text,
 * value, fullText, primaryText and secondaryText), and the views of the station screen and of the
 * live board screens.
 */
public final class AppConfig {
    public static final String MAP_CONFIGS = "maps/maps.json";

    public static boolean singleModeEnabled = true;
    public static boolean multiModeEnabled = true;
    public static boolean streetMapEnabled = true;

    private static AppConfig instance;

    public Object dataFolder = "data/";
    public MapConfig[] mapConfigs;
    public Object exitManager;
    public Object loadCallback;
    public String mapMode;
    public String transportMode;

    public Object label;
    public Object text;
    public Object value;
    public Object fullText;
    public Object primaryText;
    public Object secondaryText;

    private AppConfig() {
    }

    public AppConfig(int kind) {
    }

    public Object accessibilityCard;
    public Object bundle;
    public Object infoCard;

    /** The views of the station screen (StationInfoFragment). */
    public AppConfig(View root, CardBinding accessibilityCard, ViewBundle bundle, CardBinding infoCard, int kind) {
        this.accessibilityCard = accessibilityCard;
        this.bundle = bundle;
        this.infoCard = infoCard;
    }

    public Object messageText;
    public Object listContainer;
    public Object swipeRefresh;

    /** The views of a live board screen: the list, its message and the swipe refresh layout. */
    public AppConfig(View root, View listContainer, TextView messageText, SwipeRefreshLayout swipeRefresh, int kind) {
        this.listContainer = listContainer;
        this.messageText = messageText;
        this.swipeRefresh = swipeRefresh;
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public synchronized int getMapCount(Context context) {
        // A failed read leaves mapConfigs null, so the next call tries the asset again.
        if (mapConfigs == null) {
            try (InputStream in = context.getAssets().open(MAP_CONFIGS)) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // file as one string; an empty file makes next() throw, which ends in the
                // IllegalStateException below.
                JSONArray configs = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                MapConfig[] read = new MapConfig[configs.length()];
                for (int i = 0; i < read.length; i++) {
                    read[i] = new MapConfig(configs.getJSONObject(i));
                }
                mapConfigs = read;
            } catch (Exception e) {
                throw new IllegalStateException("Unable to read " + MAP_CONFIGS, e);
            }
        }
        return mapConfigs.length;
    }

    public MapConfig getMapConfig(Context context, int mapIndex) {
        // Loads the list if needed; an index outside 0 to count minus 1 throws
        // ArrayIndexOutOfBoundsException.
        getMapCount(context);
        return mapConfigs[mapIndex];
    }

    public MapConfig loadMapConfig(Context context, int mapIndex) {
        return getMapConfig(context, mapIndex);
    }

    public MapConfig getResolution(Context context, int mapIndex) {
        return getMapConfig(context, mapIndex);
    }

    /**
     * The index of the map config with this id (ignoring case), or 0, the standard map.
     */
    public int getMapId(String id) {
        // Searches only configs already loaded, so before getMapCount has run every id gives 0;
        // the first match wins, and a null id matches nothing.
        for (int i = 0; mapConfigs != null && i < mapConfigs.length; i++) {
            if (mapConfigs[i].getId().equalsIgnoreCase(id)) {
                return i;
            }
        }
        return 0;
    }

    public int indexOf(String id) {
        return getMapId(id);
    }

    /**
     * The night map shows only the stations that are open at night (LineDetails.hasInterchange).
     */
    public boolean isNightMap(int mapIndex) {
        // Unlike getMapId this compares with "night" case-sensitively, and an index out of range
        // or an unloaded list gives false rather than an exception.
        return mapConfigs != null && mapIndex >= 0 && mapIndex < mapConfigs.length && mapConfigs[mapIndex].getId().equals("night");
    }

    public boolean isEnabledForMode(int mapIndex) {
        return isNightMap(mapIndex);
    }

    public void setMapMode(String mode) {
        mapMode = mode;
    }

    /**
     * Writes mapMode, the same field that setMapMode writes.
     */
    public void setFlag(String mode) {
        mapMode = mode;
    }

    public void setTransportMode(String mode) {
        transportMode = mode;
    }

    /**
     * The service period at this index of timezones.dat.
     */
    public PercentageRolloutManager getTimezone(Context context, int index) {
        // Neither context nor this instance's state is used; the array comes from the repository,
        // and an index outside it throws.
        return LineRepository.getInstance().timezones[index];
    }
}
