package app.search;

import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;

public final class EmojiLifecycleObserver implements androidx.lifecycle.e_2 {
   public final androidx.lifecycle.m_2 lifecycle;

   public EmojiLifecycleObserver(EmojiCompatInitializer initializer, androidx.lifecycle.m_2 lifecycle) {
      this.lifecycle = lifecycle;
   }

   @Override
   public final void t(androidx.lifecycle.t_2 owner) {
      // Schedules a task on the main looper 500 ms after this callback, then passes itself to
      // lifecycle.b.
      ApiConstants.createHandler(Looper.getMainLooper()).postDelayed(new G2.a_2(1), 500L);
      this.lifecycle.b(this);
   }
}
