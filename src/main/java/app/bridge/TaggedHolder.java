package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import org.json.JSONObject;

import app.map.route.BitmapCache;

/**
 * Three holders under one name. Built on a screen (an activity or fragment), it hands out that
 * screen's view models, made on first request and shared after. getInstance() is the process-wide
 * holder of the map tile bitmap cache (an eighth of the heap, counted in kilobytes). Built with
 * kind 15, it holds one slot of a subscription screen's layout config (a JSONObject) in value.
 * Built on the home activity with kind 5, it is the in-app messages' click listener: a clicked
 * action's URL is opened as a view intent (the app's own schemes lead back to the home screen's
 * deep links).
 */
public final class TaggedHolder implements FirebaseInAppMessagingClickListener {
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

    public TaggedHolder(Activity activity, int kind) {
        this.provider = null;
        this.cache = null;
        this.value = activity;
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

    @Override
    public void messageClicked(InAppMessage message, Action action) {
        Activity activity = (Activity) value;
        if (action == null || action.getActionUrl() == null || activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getActionUrl()));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
