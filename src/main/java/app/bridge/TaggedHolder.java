/*
 * Serves several unrelated roles chosen by constructor: a view model provider tied to a screen's
 * store, the lazily made process-wide holder of a bitmap cache, and a plain value slot that the
 * listener methods read. Each listener method casts value to the type its role expects, so a
 * holder must only be registered for the role its value fits.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.ump.ConsentInformation;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import org.json.JSONObject;

import app.consent.ConsentCallback;
import app.consent.ConsentManager;
import app.map.route.BitmapCache;
import app.push.IdListener;
import app.push.TextCallback;

/**
 * Three holders under one name. Built on a screen (an activity or fragment), it hands out that
 * screen's view models, made on first request and shared after. getInstance() is the process-wide
 * holder of the map tile bitmap cache (an eighth of the heap, counted in kilobytes). Built with
 * kind 15, it holds one slot of a subscription screen's layout config (a JSONObject) in value.
 * Built on the home activity with kind 5, it is the in-app messages' click listener: a clicked
 * action's URL is opened as a view intent (the app's own schemes lead back to the home screen's
 * deep links). Built with kind 4 on the debug menu's fragment, it shows the consent form once the
 * consent information says one is available. Built with kind 11 on a TextCallback, it hands a
 * fetched push token to it.
 */
public final class TaggedHolder implements FirebaseInAppMessagingClickListener, ConsentCallback, IdListener {
    private static TaggedHolder instance;

    /**
     * Non-null only when the holder is built on a ViewModelStoreOwner; calling get on any other
     * holder fails with a NullPointerException.
     */
    private final ViewModelProvider provider;
    public final Object cache;
    public Object value;

    public TaggedHolder(ViewModelStoreOwner owner) {
        // Tying the provider to owner means the same model class asked for twice returns the same
        // instance until the owner's store is cleared.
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

    public TaggedHolder(Object target, int kind) {
        this.provider = null;
        this.cache = null;
        this.value = target;
    }

    public TaggedHolder(int kind, boolean flag) {
        this.provider = null;
        this.cache = null;
    }

    public static synchronized TaggedHolder getInstance() {
        if (instance == null) {
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes and by 8 an eighth: a
            // heap of 268435456 bytes gives 268435456 / 1024 / 8 = 32768 KB. The holder is made
            // once under the class lock, so all threads share one cache.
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
        // False for any value that is not a JSONObject, null included, so holders of other kinds
        // answer false.
        return value instanceof JSONObject && ((JSONObject) value).has("android_id");
    }

    @Override
    public void messageClicked(InAppMessage message, Action action) {
        Activity activity = (Activity) value;
        if (action == null || action.getActionUrl() == null || activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.getActionUrl()));
        // Checking resolveActivity first means a URL that no installed app can open is ignored
        // instead of making startActivity throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onConsentInfoUpdated(ConsentInformation consentInformation) {
    }

    @Override
    public void onConsentFormLoaded(ConsentInformation consentInformation) {
        Fragment fragment = (Fragment) value;
        // The fragment must still be attached, since after detach getActivity returns null and the
        // form is not shown; this holder passes itself as the form's callback.
        if (consentInformation != null && consentInformation.isConsentFormAvailable() && fragment.getActivity() != null) {
            ConsentManager.getInstance().showConsentForm(fragment.getActivity(), this);
        }
    }

    @Override
    public void onConsentError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onId(String id) {
        ((TextCallback) value).onText(id);
    }
}
