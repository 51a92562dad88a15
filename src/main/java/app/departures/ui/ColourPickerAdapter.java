/*
 * Backs a list of icon choices in which each row shows an IconSpec's text and drawable, and the
 * row whose backgroundColor equals selectedIndex gets a tinted highlight background. The caller
 * fills the public fields before the list asks for rows, and getView stores each row's icon view
 * in itemViews by position so it can be reached later.
 */
package app.departures.ui;

import app.config.IconSpec;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.teldera.isubway.R;

public final class ColourPickerAdapter extends BaseAdapter {

   public Context context;
   /**
    * Each element must be an IconSpec, since getView casts it without checking.
    */
   public ArrayList items;
   /**
    * Compared with each IconSpec's backgroundColor, not with the row position.
    */
   public int selectedIndex;
   public View[] itemViews;

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return null;
   }

   @Override
   public final long getItemId(int position) {
      return 0L;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      Context context = this.context;
      // A fresh row is inflated on every call and convertView is not reused, so no background or
      // highlight carries over from another item.
      View view = LayoutInflater.from(context).inflate(R.layout.colour_picker_item, null);
      TextView nameView = (TextView) view.findViewById(R.id.textName);
      ArrayList items = this.items;
      nameView.setText(((IconSpec) items.get(position)).textRes);
      ImageView iconView = (ImageView) view.findViewById(R.id.imageIcon);
      iconView.setImageDrawable(((IconSpec) items.get(position)).icon);
      if (((IconSpec) items.get(position)).backgroundColor == this.selectedIndex) {
         Resources resources = context.getResources();
         iconView.setBackground(resources.getDrawable(R.drawable.highlighted_background, null));
         iconView.getBackground().setTint(context.getResources().getColor(R.color.app_colorLeyton, null));
      } else {
         iconView.setBackground(null);
      }

      // itemViews must hold at least getCount() slots, and the slot for a position is overwritten
      // each time that row is drawn.
      this.itemViews[position] = iconView;
      return view;
   }
}
