package app.bridge;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.map.route.BitmapCache;

/**
 * Two holders under one name. Built on a screen (an activity or fragment), it hands out that
 * screen's view models, made on first request and shared after. getInstance() is the process-wide
 * holder of the map tile bitmap cache (an eighth of the heap, counted in kilobytes).
 */
public final class TaggedHolder {
    private static TaggedHolder instance;

    private final ViewModelProvider provider;
    public final Object cache;

    public TaggedHolder(ViewModelStoreOwner owner) {
        this.provider = new ViewModelProvider(owner);
        this.cache = null;
    }

    private TaggedHolder(Object cache) {
        this.provider = null;
        this.cache = cache;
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
}
