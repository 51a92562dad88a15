/*
 * Feeds the line status list. refreshItems builds a flat item list from the favourite and other
 * lines plus optional header, hint, section label and footer items, getItemViewType maps each
 * item's class to a view type code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it. The time period held in viewModel.b decides how line rows look: for
 * NOW they show live status, warnings and alias icons, otherwise weekend platforms or future
 * stops. The customise flag in viewModel.c adds or drops the header and footer items, and clicks
 * go to listener objects that receive this adapter.
 */
package app.departures.ui;

import androidx.core.content.ContextCompat;

import app.config.LineSelector;
import app.ui.LineStatusFragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Pair;

import datasource.LineRepository;

import comparators.IntKeyComparator;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;
import uk.co.teldera.isubway.viewmodel.LineStatusViewModel;

public final class LineStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   public final Context context;
   public final LineStatusFragment fragment;
   public final androidx.lifecycle.LifecycleOwner lifecycleOwner;
   public final LineStatusViewModel viewModel;
   /**
    * Runs the deferred tooltip action posted while binding NOW line rows.
    */
   public final Handler handler;
   public static final ArrayList pending = new ArrayList<>();
   /**
    * Filled from outside, and refreshItems sorts these two lists in place with comparator before
    * copying them into items.
    */
   public final ArrayList favouriteLines = new ArrayList<>();
   public final ArrayList otherLines = new ArrayList<>();
   /**
    * The rows as shown and rebuilt by refreshItems, and every position passed to the RecyclerView
    * callbacks indexes into this list.
    */
   public final ArrayList items = new ArrayList<>();
   /**
    * When false, binding a NOW line row clears its showAll flag, so expanded details collapse
    * whenever the row is redrawn.
    */
   public boolean keepSelection = false;
   /**
    * Adds the hint card in NOW mode, but only while the customise flag is off.
    */
   public boolean showHint = false;
   /**
    * Together with the stored seen-state, gates the delayed tooltip posted while binding NOW line
    * rows.
    */
   public boolean showTooltip = true;
   public final IntKeyComparator comparator = new IntKeyComparator(8);

   public LineStatusAdapter(Context context, LineStatusFragment fragment, androidx.lifecycle.LifecycleOwner lifecycleOwner, Handler handler, LineStatusViewModel viewModel) {
      this.context = context;
      this.fragment = fragment;
      this.lifecycleOwner = lifecycleOwner;
      this.viewModel = viewModel;
      this.handler = handler;
   }

   /**
    * Rebuilds items from scratch and redraws the whole list. For example, in NOW mode with
    * customising on, two favourites and three others give the header (only if some lines are saved
    * and customiseDismissed is not set in the LineStatus preferences), the favourites label, two
    * sorted favourites, the all-lines label, three sorted others and the footer, so seven or eight
    * rows. The flag values are unboxed, so viewModel.c must hold a value.
    */
   public final void refreshItems() {
      ArrayList items = this.items;
      items.clear();
      LineStatusViewModel viewModel = this.viewModel;
      Object period = viewModel.b.getValue();
      ArrayList favourites = this.favouriteLines;
      LiveData customiseFlag = viewModel.c;
      IntKeyComparator sorterRef = this.comparator;
      if (period == LineStatusViewModel.TimePeriod.NOW) {
         boolean customising = (Boolean) customiseFlag.getValue();
         Context context = this.context;
         if (customising) {
            if (LineNotificationManager.getInstance().getLines(context).length != 0 && !this.fragment.getActivity()
                    .getSharedPreferences("LineStatus", 0).getBoolean("customiseDismissed", false)) {
               items.add(new CustomiseHeaderItem());
            }
         }

         if (this.showHint && !(Boolean) customiseFlag.getValue()) {
            items.add(new CustomiseHintItem());
         }

         items.add(new NameHolder(context.getString(R.string.app_label_favorite_lines)));
         favourites.sort(sorterRef);
         items.addAll(favourites);
         items.add(new NameHolder(context.getString(R.string.app_labelStatusAll)));
         ArrayList others = this.otherLines;
         others.sort(sorterRef);
         items.addAll(others);
      } else {
         // Other periods show only the sorted favourites, with no labels, header or hint.
         favourites.sort(sorterRef);
         items.addAll(favourites);
      }

      // The footer follows the last line row whenever customising is on, in every period.
      if ((Boolean) customiseFlag.getValue()) {
         items.add(new FooterItem());
      }

      // A full refresh rebinds every row, since the list may change in size and order.
      this.notifyDataSetChanged();
   }

   /**
    * Copies badge into showAll on every LineSelector in items whose lineIndex matches, including
    * one appearing in both sections. Nothing is redrawn here, and in NOW mode a later bind resets
    * the flag unless keepSelection is true.
    */
   public final void setLineSelected(LineSelector line, boolean badge) {
      for (Object item : this.items) {
         if (item instanceof LineSelector) {
            int lineIndex = line.lineIndex;
            LineSelector selector = (LineSelector) item;
            if (lineIndex == selector.lineIndex) {
               selector.showAll = badge;
            }
         }
      }
   }

   /**
    * Shows the outlined favourite icon, then swaps in the filled, tinted icon if the line's slug
    * matches any saved line ignoring case, so a saved "ABC" matches slug "abc". The click listener
    * is replaced on each bind so it refers to this row's line.
    */
   public final void bindFavouriteButton(LineSelector line, LineStatusViewHolder holder) {
      Context context = this.context;
      String[] favourites = LineNotificationManager.getInstance().getLines(context);
      ArrayList<String> lines = new ArrayList<>(Arrays.asList(favourites));
      holder.statusIcon.setVisibility(View.VISIBLE);
      Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vector_favourite_border_24);
      ImageView statusIcon = holder.statusIcon;
      statusIcon.setImageDrawable(drawable);
      if (lines.size() != 0) {
         for (String slug : lines) {
            if (slug.equalsIgnoreCase(line.getSlug())) {
               statusIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_favourite_24));
               statusIcon.setColorFilter(context.getColor(R.color.app_colorLeyton));
            }
         }
      }

      statusIcon.setOnClickListener(new LineStatusRowClickListener(this, line, holder));
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final long getItemId(int position) {
      // Ids equal positions, so they change when refreshItems reorders the list.
      return position;
   }

   /**
    * Checks run in this order and the first match wins. Anything unmatched gets 27, which
    * onCreateViewHolder turns into a TextIconViewHolder whose bind casts the item to NameHolder.
    */
   @Override
   public final int getItemViewType(int position) {
      if (this.items.get(position) instanceof CustomiseHeaderItem) {
         return 25;
      } else if (this.items.get(position) instanceof NamedItem) {
         return 29;
      } else if (this.items.get(position) instanceof LineSelector) {
         return 26;
      } else if (this.items.get(position) instanceof FooterItem) {
         return 28;
      } else {
         return this.items.get(position) instanceof CustomiseHintItem ? 24 : 27;
      }
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ArrayList items = this.items;
      // Returns early for a position past the end of items instead of failing on get.
      if (items.size() <= position) {
         return;
      }
      LineStatusViewModel viewModel = this.viewModel;
      Object period = viewModel.b.getValue();
      Context context = this.context;
      // Outside NOW, line rows take this branch, while other holder kinds fall through to the
      // checks below as in NOW.
      if (period != LineStatusViewModel.TimePeriod.NOW && holder instanceof LineStatusViewHolder) {
         LineStatusViewHolder lineHolder = (LineStatusViewHolder) holder;
         LineSelector line = (LineSelector) items.get(position);
         // Every visibility is reset because holders are recycled and a NOW bind may have hidden
         // these views.
         lineHolder.itemView.setVisibility(View.VISIBLE);
         lineHolder.messageText.setVisibility(View.GONE);
         lineHolder.name.setVisibility(View.VISIBLE);
         lineHolder.expandLayout.setVisibility(View.GONE);
         lineHolder.icon.setVisibility(View.VISIBLE);
         Line lineData = line.getLine();
         View statusText = lineHolder.statusText;
         TextView name = lineHolder.name;
         // Without line data, only the plain name is shown and the status text is hidden.
         if (lineData != null) {
            AppUtils.setLineName(name, lineData);
            AppUtils.setLineVisibility(statusText, lineData);
            AppUtils.setLineIcon(lineHolder.icon, lineData);
            Drawable drawable = AppUtils.getLineDrawable(lineData);
            lineHolder.rowView.setBackground(drawable);
         } else {
            name.setText(line.getName());
            statusText.setVisibility(View.GONE);
         }

         ImageView chevron = lineHolder.chevron;
         chevron.setVisibility(View.VISIBLE);
         lineHolder.periodText.setVisibility(View.GONE);
         this.bindFavouriteButton(line, lineHolder);
         TextView detailsText = lineHolder.detailsText;
         if (line.showAll) {
            detailsText.setVisibility(View.VISIBLE);
         } else {
            detailsText.setVisibility(View.GONE);
         }

         LiveData periodData = viewModel.b;
         // WEEKEND joins platforms and FUTURE joins stops, each entry followed by a space, and
         // renders the result as HTML, so {"a","b"} gives "a b ". If the array is null,
         // detailsText keeps whatever text it held before.
         if (periodData.getValue() == LineStatusViewModel.TimePeriod.WEEKEND) {
            if (line.platforms != null) {
               StringBuilder builder = new StringBuilder();
               for (int index = 0; index < line.platforms.length; index++) {
                  builder.append(line.platforms[index]);
                  builder.append(" ");
               }
               detailsText.setText(Html.fromHtml(builder.toString(), 0));
            }
         } else if (periodData.getValue() == LineStatusViewModel.TimePeriod.FUTURE && line.stops != null) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < line.stops.length; index++) {
               builder.append(line.stops[index]);
               builder.append(" ");
            }
            detailsText.setText(Html.fromHtml(builder.toString(), 0));
         }

         // The chevron points down when details are expanded and right otherwise.
         if (detailsText.getVisibility() == View.VISIBLE) {
            chevron.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp));
         } else {
            chevron.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_chevron_right_black_24));
         }

         lineHolder.itemView.setOnClickListener(new LineStatusRowClickListener(this, lineHolder, line, 0));
      } else if (holder instanceof CardViewHolder) {
         CardViewHolder infoCard = (CardViewHolder) holder;
         infoCard.icon.setOnClickListener(new HomeClickListener(this, 0));
         // Pairs the break-action phrase with its listener so AppUtils.setClickableSpans can make
         // that phrase clickable within the label.
         Pair[] spans = {new Pair<>(context.getString(R.string.home_text_break_action), new HomeClickListener(this, 1))};
         AppUtils.setClickableSpans(infoCard.label, spans);
      } else if (holder instanceof TextViewHolder) {
         TextViewHolder textHolder = (TextViewHolder) holder;
         NamedItem namedItem = (NamedItem) items.get(position);
         textHolder.title.setText(namedItem.name);
      } else if (holder instanceof TitleViewHolder) {
         TitleViewHolder titleHolder = (TitleViewHolder) holder;
         // The label's current text is wrapped in an underline covering its full length and set
         // back, so each bind re-underlines whatever text the label holds.
         SpannableString spanText = new SpannableString(titleHolder.label.getText().toString());
         spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);
         TextView label = titleHolder.label;
         label.setText(spanText);
         label.setOnClickListener(new HomeClickListener(this, 2));
      } else if (holder instanceof TextIconViewHolder) {
         TextIconViewHolder headerHolder = (TextIconViewHolder) holder;
         NameHolder header = (NameHolder) items.get(position);
         headerHolder.title.setText(header.text);
         int color = ContextCompat.getColor(context, 2131100650);
         headerHolder.title.setTextColor(color);
         String allLabel = context.getString(R.string.app_labelStatusAll);
         // The header whose text equals the all-lines string, ignoring case, gets the unfold-more
         // icon, and every other header gets unfold-less.
         boolean isAll = header.text.equalsIgnoreCase(allLabel);
         ImageView icon = headerHolder.icon;
         if (isAll) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unfold_more_24dp));
         } else {
            icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unfold_less_24dp));
         }
      } else if (holder instanceof LineStatusViewHolder) {
         LineStatusViewHolder lineHolder = (LineStatusViewHolder) holder;
         LineSelector line = (LineSelector) items.get(position);
         if (!this.keepSelection) {
            line.showAll = false;
         }

         if (line.getLine() != null) {
            lineHolder.icon.setImageBitmap(AppUtils.getLineBitmap(context, line.getLine()));
         }

         // Rows named with either message string show only that text, and the early return skips
         // the favourite button and tooltip for them.
         if (line.getName().equals(context.getString(R.string.station_mult_flow_clear)) || line.getName().equals(context.getString(R.string.station_mult_train_service))) {
            lineHolder.messageText.setVisibility(View.VISIBLE);
            lineHolder.messageText.setText(line.getName());
            lineHolder.name.setVisibility(View.GONE);
            lineHolder.expandLayout.setVisibility(View.GONE);
            lineHolder.statusIcon.setVisibility(View.GONE);
            lineHolder.periodText.setVisibility(View.GONE);
            lineHolder.detailsText.setVisibility(View.GONE);
            return;
         }

         // Each visibility is set explicitly since a recycled holder may come from a message row
         // or a good-service row.
         lineHolder.messageText.setVisibility(View.GONE);
         TextView name = lineHolder.name;
         name.setVisibility(View.VISIBLE);
         LinearLayout expandLayout = lineHolder.expandLayout;
         expandLayout.setVisibility(View.GONE);
         lineHolder.statusIcon.setVisibility(View.VISIBLE);
         TextView periodText = lineHolder.periodText;
         periodText.setVisibility(View.VISIBLE);
         TextView detailsText = lineHolder.detailsText;
         detailsText.setVisibility(View.VISIBLE);
         name.setText(line.getName());
         // A prefix containing "good" in any case, such as "Good Service", collapses the row with
         // no period text, details or chevron, and removes the click listener.
         boolean isGood = line.prefix.toLowerCase(Locale.UK).contains("good");
         ImageView chevron = lineHolder.chevron;
         if (!isGood) {
            periodText.setVisibility(View.VISIBLE);
            chevron.setVisibility(View.VISIBLE);
            periodText.setText(line.prefix);
            Drawable warning = ContextCompat.getDrawable(periodText.getContext(), R.drawable.ic_warning_yellow_24dp);
            // The warning icon is sized to 20dp square and drawn at the end of the prefix text,
            // and a null drawable leaves no icon.
            float size = AppUtils.dpToPx(20.0F);
            if (warning != null) {
               int sizePx = (int) size;
               warning.setBounds(0, 0, sizePx, sizePx);
            }

            periodText.setCompoundDrawables(null, null, warning, null);
            if (line.showAll) {
               detailsText.setVisibility(View.VISIBLE);
            } else {
               detailsText.setVisibility(View.GONE);
            }

            if (line.showAll) {
               detailsText.setVisibility(View.VISIBLE);
            } else {
               detailsText.setVisibility(View.GONE);
            }

            // The literal text "null" means no detail. "Service Change " is removed wherever it
            // occurs, then "Delays " is removed if the text starts with it, so "Service Change
            // Delays on both ends" becomes "on both ends".
            String text = line.suffix;
            if (!text.equalsIgnoreCase("null")) {
               if (text.startsWith("Service Change ")) {
                  text = text.replace("Service Change ", "");
               }

               detailsText.setText(AppUtils.buildLineIconText(context,
                       text.startsWith("Delays ") ? text.replace("Delays ", "") : text));
            }

            chevron.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.baseline_chevron_right_black_24));
            lineHolder.itemView.setOnClickListener(new LineStatusRowClickListener(this, lineHolder, line, 1));
         } else {
            periodText.setVisibility(View.GONE);
            detailsText.setVisibility(View.GONE);
            line.showAll = false;
            chevron.setVisibility(View.GONE);
            lineHolder.itemView.setOnClickListener(null);
         }

         // Alias rows replace the line icon and name with one icon per alias, built after clearing
         // the layout so a recycled row keeps no old icons, each with 10px end padding.
         String[] aliases = line.aliases;
         View statusText = lineHolder.statusText;
         ImageView icon = lineHolder.icon;
         if (aliases != null) {
            if (expandLayout.getChildCount() > 0) {
               expandLayout.removeAllViews();
            }

            statusText.setVisibility(View.GONE);
            for (String alias : line.aliases) {
               Line aliasLine = LineRepository.getInstance().getLine(alias);
               ImageView aliasIcon = new ImageView(context);
               aliasIcon.setPadding(0, 0, 10, 0);
               aliasIcon.setImageDrawable(AppUtils.getLineBitmapDrawable(expandLayout.getContext(), aliasLine));
               expandLayout.addView(aliasIcon);
            }

            expandLayout.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            // The card stroke takes the first alias line's colour at 4dp, and an empty alias array
            // clears the stroke colour.
            MaterialCardView card = lineHolder.card;
            if (line.aliases.length == 0) {
               card.setStrokeColor(null);
            } else {
               card.setStrokeColor(LineRepository.getInstance().getLine(line.aliases[0]).color);
               card.setStrokeWidth((int) AppUtils.dpToPx(4.0F));
            }
         } else {
            // Rows without aliases restore the single icon and name that an earlier alias bind may
            // have hidden.
            Line lineData = line.getLine();
            expandLayout.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            if (lineData != null) {
               AppUtils.setLineIcon(icon, lineData);
               AppUtils.setLineName(name, lineData);
               AppUtils.setLineVisibility(statusText, lineData);
               Drawable drawable = AppUtils.getLineDrawable(lineData);
               lineHolder.rowView.setBackground(drawable);
            }
         }

         this.bindFavouriteButton(line, lineHolder);
         // The tooltip is posted one second later through handler, only while it is unseen and
         // showTooltip is true, and any exception from posting is printed and ignored.
         if (!AppUtils.isTooltipSeen(lineHolder.itemView.getContext(), Tooltips.Tooltip.LINE_STATUS_1) && this.showTooltip) {
            try {
               this.handler.postDelayed(new DeferredAction(0, this, lineHolder), 1000L);
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
      } else if (holder instanceof InfoViewHolder) {
         InfoViewHolder infoHolder = (InfoViewHolder) holder;
         SpannableString spanString = new SpannableString(infoHolder.label.getText().toString());
         spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
         TextView spanText = infoHolder.label;
         spanText.setText(spanString);
         spanText.setOnClickListener(new HomeClickListener(this, 3));
         HomeClickListener badgeListener = new HomeClickListener(this, 4);
         infoHolder.badge.setOnClickListener(badgeListener);
      }
   }

   /**
    * Maps each view type from getItemViewType to its layout: 26 the line row, 24 the info card, 25
    * the customise card, 28 the title link, 29 plain text, and any other code the text-and-icon
    * header.
    */
   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 26) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.line_status_item, parent, false);
         return new LineStatusViewHolder(view);
      } else if (viewType == 24) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.maps_info_card_view_item, parent, false);
         return new CardViewHolder(view);
      } else if (viewType == 25) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customise_item, parent, false);
         return new InfoViewHolder(view);
      } else if (viewType == 28) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customise_title_item, parent, false);
         return new TitleViewHolder(view);
      } else if (viewType == 29) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customise_string_item, parent, false);
         return new TextViewHolder(view);
      } else {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customise_text_item, parent, false);
         return new TextIconViewHolder(view);
      }
   }

   /** The card inviting the user to customise the alerts of the saved lines (My lines tab). */
   public static final class CustomiseHeaderItem {
   }

   /** The widget upsell card (All lines tab). */
   public static final class CustomiseHintItem {
   }

   /** The link to all lines under the saved lines. */
   public static final class FooterItem {
   }
}
