/*
 * Serves three interfaces with the same two untyped fields, whose meaning depends on which method
 * is called. For onId, source is the PushManager, payload the ContextWrapper and enabled the test
 * flag. The received id becomes the registration token, and the installation id is fetched to run
 * the RegisterRequest. apply and then cast the fields to library types and forward them to static
 * library methods. A chain built for one use therefore throws ClassCastException if used for
 * another.
 */
package app.push;

import android.content.ContextWrapper;
import android.view.MotionEvent;

import app.util.ValueMapper;

import com.applovin.impl.tl;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

public final class RegistrationChain implements IdListener, ValueMapper, SuccessContinuation
{
    public final Object source;
    public final Object payload;
    public final boolean enabled;

    /**
     * Builds the form used by then(): a config cache client, a flag and a config container.
     */
    public RegistrationChain(final ConfigCacheClient _client, final boolean _enabled, final ConfigContainer _container)
    {
        source = _client;
        enabled = _enabled;
        payload = _container;
    }

    public RegistrationChain(final Object _source, final Object _payload, final boolean _enabled)
    {
        source = _source;
        payload = _payload;
        enabled = _enabled;
    }

    @Override
    public Object apply(final Object _obj)
    {
        return com.applovin.impl.sdk.ad.b_2.Q((com.applovin.impl.sdk.ad.b_2)source, (MotionEvent)payload, enabled, (tl)_obj);
    }

    @Override
    public void onId(final String _id)
    {
        final PushManager manager = (PushManager)source;

        RegisterRequest request = new RegisterRequest(manager, (ContextWrapper)payload, _id, enabled);

        // Get the device unique id and use this as its id.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new CompleteListener(request, 1));
    }

    @Override
    public Task then(final Object _obj)
    {
        return ConfigCacheClient.a((ConfigCacheClient)source, enabled, (ConfigContainer)payload, (Void)_obj);
    }
}
