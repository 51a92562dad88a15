package app.search;

import app.ui.compat.ActionModeCallbackWrapper;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Forwards each result to the wrapped callback, then shuts the executor down even if that callback
 * throws; tasks already queued still run.
 */
public final class ShutdownCallback extends a.a_2 {
   public final a.a_2 callback;
   public final ThreadPoolExecutor executor;

   public ShutdownCallback(a.a_2 callback, ThreadPoolExecutor executor) {
      this.callback = callback;
      this.executor = executor;
   }

   @Override
   public final void p(Throwable error) {
      ThreadPoolExecutor executor = this.executor;

      try {
         this.callback.p(error);
      } finally {
         executor.shutdown();
      }

   }

   @Override
   public final void q(ActionModeCallbackWrapper wrapper) {
      ThreadPoolExecutor executor = this.executor;

      try {
         this.callback.q(wrapper);
      } finally {
         executor.shutdown();
      }

   }
}
