/*
 * Wraps an EmojiCompat metadata loader callback and forwards the loaded or failed result to it. It
 * shuts down the given executor afterwards in both cases.
 */
package app.search;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownCallback extends EmojiCompat.MetadataRepoLoaderCallback {
   public final EmojiCompat.MetadataRepoLoaderCallback callback;
   public final ThreadPoolExecutor executor;

   public ShutdownCallback(EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor) {
      this.callback = callback;
      this.executor = executor;
   }

   @Override
   public final void onFailed(Throwable error) {
      ThreadPoolExecutor executor = this.executor;

      try {
         this.callback.onFailed(error);
      } finally {
         // Runs in finally, so the executor shuts down even if the wrapped callback throws. Queued
         // tasks still finish, but no new ones are accepted.
         executor.shutdown();
      }

   }

   @Override
   public final void onLoaded(MetadataRepo wrapper) {
      ThreadPoolExecutor executor = this.executor;

      try {
         this.callback.onLoaded(wrapper);
      } finally {
         // Same shutdown as onFailed, so the executor is released after a success as well.
         executor.shutdown();
      }

   }
}
