/*
 * Base drawer listener with empty slide and state-change handlers. Subclasses still have to
 * implement onDrawerOpened and onDrawerClosed.
 */
package drawer;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout.DrawerListener;

public abstract class DrawerListenerAdapter implements DrawerListener {
   @Override
   public void onDrawerSlide(View view, float slideOffset) {
   }

   @Override
   public void onDrawerStateChanged(int newState) {
   }
}
