package app.bridge;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import org.json.JSONObject;

import app.map.route.BitmapCache;

/**
 * Three holders under one name. Built on a screen (an activity or fragment), it hands out that
 * screen's view models, made on first request and shared after. getInstance() is the process-wide
 * holder of the map tile bitmap cache (an eighth of the heap, counted in kilobytes). Built with
 * kind 15, it holds one slot of a subscription screen's layout config (a JSONObject) in value.
 */
public final class TaggedHolder {
    private static TaggedHolder instance;

    private final ViewModelProvider provider;
    public final Object cache;
    public Object value;

    public TaggedHolder(ViewModelStoreOwner owner) {
        this.provider = new ViewModelProvider(owner);
        this.cache = null;
    }

    private TaggedHolder(Object cache) {
        this.provider = null;
        this.cache = cache;
    }

    public TaggedHolder(int kind, boolean flag) {
        this.provider = null;
        this.cache = null;
    }

    public static synchronized TaggedHolder getInstance() {
        if (instance == null) {
            instance = new TaggedHolder(new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)));
        }
        return instance;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        return provider.get(modelClass);
    }

    public <T extends ViewModel> T createViewModelKey(Class<T> modelClass) {
        return get(modelClass);
    }

    /** Kind 15: whether the config slot names a store product ("android_id"). */
    public boolean hasAndroidId() {
        return value instanceof JSONObject && ((JSONObject) value).has("android_id");
    }
}
