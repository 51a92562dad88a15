/*
 * Holds the views of one line card in a RecyclerView row, looked up once by ID when the holder is
 * built so binding code can set the card, title, subtitle, line icons, status icon, reason and
 * detail texts without searching again.
 */
package app.departures.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import uk.co.teldera.isubway.R;

public final class LineCardHolder extends RecyclerView.ViewHolder {

   public final TextView detailText;
   public final TextView lineIcons;
   public final TextView reasonText;
   public final TextView statusIcon;
   public final TextView subtitle;
   public final TextView title;
   public final MaterialCardView card;

   /**
    * findViewById yields null for any of the seven IDs absent from itemView's layout, and that
    * field then stays null.
    */
   public LineCardHolder(View itemView) {
      super(itemView);
      this.card = (MaterialCardView) itemView.findViewById(R.id.card);
      this.title = (TextView) itemView.findViewById(R.id.home_line_card_title);
      this.subtitle = (TextView) itemView.findViewById(R.id.home_line_card_subtitle);
      this.lineIcons = (TextView) itemView.findViewById(R.id.line_status_line_icons);
      this.statusIcon = (TextView) itemView.findViewById(R.id.line_status_card_icon);
      this.reasonText = (TextView) itemView.findViewById(R.id.line_status_card_reason);
      this.detailText = (TextView) itemView.findViewById(R.id.line_status_card_detail);
   }
}
