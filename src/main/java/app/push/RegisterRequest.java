package app.push;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.network.LogBufferHolder;

import okhttp3.Request;

public final class RegisterRequest implements IdListener
{
    public final ContextWrapper context;
    public final PushManager manager;
    /**
     * Substituted for {token} in the registration URL.
     */
    public final String token;
    /**
     * Written into the URL as "t" or "f".
     */
    public final boolean test;

    public RegisterRequest(final PushManager _manager, final ContextWrapper _context, final String _token, final boolean _test)
    {
        manager = _manager;
        context = _context;
        token = _token;
        test = _test;
    }

    /********************************************************************
     * Registers the device with a remote url
     * based on the uid passed through.
     ********************************************************************/
    @Override
    public final void onId(final String _uid)
    {
        ContextWrapper n = context;
        PushManager p = manager;

        // These defaults stay if the package lookup throws; versionCode 0 then makes the reported
        // version "Dev".
        String versionName = "1.0";
        int versionCode = 0;

        try
        {
            PackageInfo info = n.getPackageManager().getPackageInfo(n.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // A null versionName becomes "unknown"; a name such as "2.1-CA" or any versionCode below 1
        // still maps to "Dev" below.
        final String versionInfo = versionName != null ? versionName : "unknown";

        // development builds report "Dev" as their version
        String appVersion = versionInfo.contains("Dev") || (versionInfo.contains("CA")) || versionCode < 1 ? "Dev" : versionInfo;

        // get the url parameter
        String url = n.getSharedPreferences("longbow", 0).getString("url", "");

        // check it exists and looks like a url
        if (url != null && url.length() > 0 && url.contains("http"))
        {
            // now replace the variables
            final String finalUrl =
                url
                .replace("{package}", n.getPackageName().replace(".dev", ""))
                .replace("{uid}", _uid)
                .replace("{token}", token)
                .replace("{version}", appVersion)
                .replace("{test}", test ? "t" : "f")
                .replace("{platform}", "android");

            // now fetch the url
            LogBufferHolder.client.newCall(new Request.Builder().url(finalUrl).header("User-Agent",
                p.token).tag(n).build()).enqueue(p);
        }
        else
        {
            // No request is sent here, so PushManager gets neither onResponse nor onFailure.
            Log.d("Z1.e", "register url malformed");
        }
    }
}
