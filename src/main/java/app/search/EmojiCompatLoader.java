/*
 * Implements several loader interfaces in one class, with the int type choosing behavior in e().
 * load starts emoji initialization on a single background thread named "EmojiCompatInitializer".
 * The other methods provide AssetFileDescriptor as the resource class, close such descriptors, and
 * open raw resources as descriptors. get returns the system ConnectivityManager.
 */
package app.search;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import app.config.DispatchRunnable;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import q1.y_2;

public final class EmojiCompatLoader implements ResourceSource, q1.t_2, q1.g_2, G1.j {
   public final int type;
   public final Context context;

   public EmojiCompatLoader(Context context, int type) {
      this.type = type;
      this.context = context;
   }

   public EmojiCompatLoader(Context context) {
      this.type = 0;
      // Uses the application context so the loader does not hold a shorter-lived context.
      this.context = context.getApplicationContext();
   }

   @Override
   public void load(a.a_2 callback) {
      NamedThreadFactory threadFactory = new NamedThreadFactory("EmojiCompatInitializer");
      // Core size 0, maximum 1 and a 15-second keep-alive give at most one worker thread. That
      // thread ends after 15 idle seconds, and the unbounded deque queues extra tasks.
      ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
      executor.allowCoreThreadTimeOut(true);
      // Gives both the callback and the executor to the runnable.
      executor.execute(new DispatchRunnable(this, 13, callback, executor));
   }

   /**
    * The resource class matched by d and q, which both deal in AssetFileDescriptor.
    */
   @Override
   public Class b() {
      return AssetFileDescriptor.class;
   }

   /**
    * The resource must be an AssetFileDescriptor, or the cast throws ClassCastException.
    */
   @Override
   public void d(Object resource) throws IOException {
      ((AssetFileDescriptor)resource).close();
   }

   @Override
   public q1.s_2 e(y_2 factory) {
      // Type 2 passes this object and type 4 passes a factory-built Integer-to-AssetFileDescriptor
      // loader. Type 3 uses flag 0, and every other type, including 0, uses flag 1.
      switch(this.type) {
      default:
         return new q1.o_2(this.context, 1);
      case 2:
         Context context = this.context;
         return new q1.b_2(context, this);
      case 3:
         return new q1.o_2(this.context, 0);
      case 4:
         q1.s_2 loader = factory.b(Integer.class, AssetFileDescriptor.class);
         Context appContext = this.context;
         return new q1.b_2(appContext, loader);
      }
   }

   @Override
   public Object get() {
      // "connectivity" is the Context.CONNECTIVITY_SERVICE key.
      return (ConnectivityManager)this.context.getSystemService("connectivity");
   }

   /**
    * The theme is ignored. An id with no raw resource makes openRawResourceFd throw
    * Resources.NotFoundException.
    */
   @Override
   public Object q(int id, Resources.Theme theme, Resources resources) {
      return resources.openRawResourceFd(id);
   }
}
