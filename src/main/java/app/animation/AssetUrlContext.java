/*
 * Stores a base URL, request headers and an application context for loading assets.
 */
package app.animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

public final class AssetUrlContext {
   public static final Object LOCK = new Object();
   public final Context context;
   public final HashMap headers;
   public final String baseUrl;

   public AssetUrlContext(Drawable.Callback callback, String baseUrl, HashMap headers) {
      // Adds a trailing slash so file names can be appended directly, e.g. "assets/img" becomes
      // "assets/img/". A null or empty URL is kept as it is.
      if (!TextUtils.isEmpty(baseUrl) && baseUrl.charAt(baseUrl.length() - 1) != '/') {
         baseUrl = baseUrl + '/';
      }

      this.baseUrl = baseUrl;
      this.headers = headers;
      // Only a View callback provides a context. Other callbacks leave it null. The application
      // context is kept rather than the view's context, so the view's activity is not held.
      if (!(callback instanceof View)) {
         this.context = null;
      } else {
         this.context = ((View)callback).getContext().getApplicationContext();
      }

   }
}
