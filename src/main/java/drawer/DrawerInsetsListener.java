/*
 * Passes window insets to a DrawerLayout. It also turns drawing off only when there is neither a
 * top inset nor a background, then lays the view out again. The insets are consumed so they are
 * not passed on.
 */
package drawer;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
   @Override
   public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
      boolean flag;
      DrawerLayout layout;
      // The listener must be attached to a DrawerLayout, or the cast throws ClassCastException.
      layout = (DrawerLayout)view;
      if (insets.getSystemWindowInsetTop() > 0) {
         flag = true;
      } else {
         flag = false;
      }

      layout.setChildInsets(androidx.core.view.WindowInsetsCompat.toWindowInsetsCompat(insets), flag);
      // Nothing to draw without a top inset and without a background
      if (!flag && layout.getBackground() == null) {
         flag = true;
      } else {
         flag = false;
      }

      layout.setWillNotDraw(flag);
      layout.requestLayout();

      // Returns the insets with system window insets consumed, so child views do not receive them
      // again.
      return insets.consumeSystemWindowInsets();
   }
}
