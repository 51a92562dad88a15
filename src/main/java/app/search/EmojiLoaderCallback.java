/*
 * Receives the loader outcome for a DepartureAdapter. A failure goes to the adapter's
 * LoaderHolder. On success the callback stores the wrapper and builds the AppConfig. It then sets
 * the holder's state to loaded and hands the queued entries to the holder's handler.
 */
package app.search;

import android.os.Build;

import app.config.AppConfig;
import app.ui.compat.ActionModeCallbackWrapper;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class EmojiLoaderCallback extends a.a_2 {
   public final DepartureAdapter initializer;

   public EmojiLoaderCallback(DepartureAdapter initializer) {
      this.initializer = initializer;
   }

   @Override
   public final void p(Throwable error) {
      LoaderHolder holder = (LoaderHolder)this.initializer.holder;
      holder.notifyFailure(error);
   }

   @Override
   public final void q(ActionModeCallbackWrapper wrapper) {
      this.initializer.wrapper = wrapper;
      DepartureAdapter initializer = this.initializer;
      LoaderHolder holder = (LoaderHolder)initializer.holder;
      // On API 34 and later the set is built as an empty int[] set. Earlier levels use a plain
      // empty set.
      initializer.config = new AppConfig((ActionModeCallbackWrapper)initializer.wrapper, holder.metadataDao, holder.spanPolicy, Build.VERSION.SDK_INT >= 34 ? EmojiSetUtils.emptyIntArraySet() : java.util.Collections.emptySet());
      LoaderHolder loader = (LoaderHolder)this.initializer.holder;
      // A local copy lets the shared list be cleared inside the lock while the entries are used
      // afterwards.
      ArrayList pending = new ArrayList();
      ((ReadWriteLock)loader.lock).writeLock().lock();

      // Mark as loaded and take the queued entries under the write lock
      try {
         loader.loadState = 1;
         pending.addAll(loader.pending);
         loader.pending.clear();
      } finally {
         ((ReadWriteLock)loader.lock).writeLock().unlock();
      }

      // Posted after the write lock is released, so the handler's work runs without holding the
      // lock. The state passed here is 1.
      loader.handler.post(new E0.m_2(pending, loader.loadState, null));
   }
}
