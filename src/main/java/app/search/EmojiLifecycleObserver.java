/*
 * Lifecycle observer that asks a configured EmojiCompat to load 500 ms after the first resume. It
 * then unregisters itself so this happens only once.
 */
package app.search;

import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;

public final class EmojiLifecycleObserver implements androidx.lifecycle.DefaultLifecycleObserver {
   public final androidx.lifecycle.Lifecycle lifecycle;

   public EmojiLifecycleObserver(EmojiCompatInitializer initializer, androidx.lifecycle.Lifecycle lifecycle) {
      this.lifecycle = lifecycle;
   }

   @Override
   public final void onResume(androidx.lifecycle.LifecycleOwner owner) {
      // The delayed post is skipped silently if EmojiCompat has not been configured when it runs.
      androidx.core.os.HandlerCompat.createAsync(Looper.getMainLooper()).postDelayed(() -> { if (androidx.emoji2.text.EmojiCompat.isConfigured()) androidx.emoji2.text.EmojiCompat.get().load(); }, 500L);
      // Removing itself during the callback means later resumes do not trigger another load.
      this.lifecycle.removeObserver(this);
   }
}
