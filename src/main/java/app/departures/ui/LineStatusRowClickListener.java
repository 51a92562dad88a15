/*
 * Handles taps on a line-status row, with mode picking one of three behaviours. Modes 0 and 1
 * expand or collapse the row's details text and chevron and log an open or close analytics event
 * tagged with the current period key. Mode 0 records the choice through the adapter. Mode 1 stores
 * it on the item and in the adapter's static pending collection of line names. Mode 2 adds or
 * removes the line's notification subscription in LineNotificationManager, syncs it with the
 * server, may show a one-time tab tooltip, and redraws every row for the same line index.
 */
package app.departures.ui;

import androidx.core.content.ContextCompat;

import app.analytics.Analytics;
import app.ui.LineStatusFragment;
import app.config.LineSelector;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.linestatus.LineNotificationManager;
import uk.co.teldera.isubway.utils.AppUtils;
import uk.co.teldera.isubway.utils.Tooltips;

public final class LineStatusRowClickListener implements View.OnClickListener {
    public final LineSelector item;
    public final LineStatusAdapter adapter;
    public final LineStatusViewHolder holder;
    /**
     * 0 and 1 are the expand/collapse behaviours; 2 and any other value run the notification
     * toggle.
     */
    public final int mode;

    public LineStatusRowClickListener(LineStatusAdapter adapter, LineStatusViewHolder holder, LineSelector item, int mode) {
        this.mode = mode;

        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    /**
     * This overload always builds a mode 2 listener, and its argument order puts the item before
     * the holder.
     */
    public LineStatusRowClickListener(LineStatusAdapter adapter, LineSelector item, LineStatusViewHolder holder) {
        mode = 2;

        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0: {
                Bundle analytics = new Bundle();
                analytics.putString("tab", adapter.viewModel.period.getValue().getKey());

                // The visibility of the details text is the only open/closed state checked here,
                // so each tap reverses what is currently shown.
                if (holder.detailsText.getVisibility() == View.GONE) {
                    adapter.setLineSelected(item, true);
                    Analytics.logEvent(analytics, "LineStatus_Row_Opened");

                    holder.detailsText.setVisibility(View.VISIBLE);
                    holder.chevron.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.ic_expand_less));
                } else {
                    Analytics.logEvent(analytics, "LineStatus_Row_Closed");
                    adapter.setLineSelected(item, false);

                    holder.detailsText.setVisibility(View.GONE);
                    holder.chevron.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.ic_expand_more));
                }
            }
            break;

            case 1: {
                Bundle analytics = new Bundle();
                analytics.putString("tab", adapter.viewModel.period.getValue().getKey());

                if (holder.detailsText.getVisibility() == View.GONE) {
                    Analytics.logEvent(analytics, "LineStatus_Row_Opened");

                    holder.chevron.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.ic_expand_less));
                    holder.detailsText.setVisibility(View.VISIBLE);

                    item.showAll = true;
                    // pending is a static collection shared through the adapter class and keyed by
                    // the displayed line name, so removal must use the same text that the collapse
                    // branch adds.
                    LineStatusAdapter.pending.remove(holder.name.getText().toString());
                } else {
                    Analytics.logEvent(analytics, "LineStatus_Row_Closed");

                    holder.chevron.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.ic_expand_more));
                    holder.detailsText.setVisibility(View.GONE);

                    item.showAll = false;
                    // The contains check keeps each name in pending at most once.
                    if (!LineStatusAdapter.pending.contains(holder.name.getText().toString())) {
                        LineStatusAdapter.pending.add(holder.name.getText().toString());
                    }
                }
            }
            break;

            default: {
                adapter.keepSelection = true;
                ArrayList<String> existingLines = LineNotificationManager.getInstance().getLines();
                boolean nextSelected = false;
                // Only a non-empty list is searched; a case-insensitive match shows the used bell
                // and marks the line as subscribed, so it is removed below.
                if (existingLines.size() > 0) {
                    for (String existingUrls : existingLines) {
                        if (existingUrls.equalsIgnoreCase(item.getSlug())) {
                            holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.ic_bell_used_white));
                            nextSelected = true;
                            break;
                        }
                    }
                } else {
                    // Swap icon and add to urls
                    holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(adapter.context, R.drawable.ic_bell_new_white));
                    // The new-bell icon and white tint are set only when no lines are subscribed
                    // at all; a non-empty list without this line leaves the icon unchanged.
                    int selectedBgColour = adapter.context.getColor(R.color.material_white);
                    holder.statusIcon.setColorFilter(selectedBgColour);

                    // First time the user sets up line status notifications
                    if (!adapter.context.getSharedPreferences("ConsumerFlowPreferences", 0).getBoolean("HasUserSetLineStatusNotificationFirstTime", false)) {

                        // Both nudge counts come from the same preferences file and are sent with
                        // the first-setup event, which fires once because the flag is set to true
                        // right after.
                        int locationBasedNudgeCount = adapter.context.getSharedPreferences("ConsumerFlowPreferences", 0).getInt("LocationBasedLineStatusNudgeDisplayed", 0);
                        int regularNudgeCount = adapter.context.getSharedPreferences("ConsumerFlowPreferences", 0).getInt("GeneralLineStatusNudgeDisplayed", 0);

                        Bundle data = new Bundle();
                        data.putInt("user_nudge_location", locationBasedNudgeCount);
                        data.putInt("user_nudge_general", regularNudgeCount);

                        Analytics.logEvent(data, "LineStatus_Notifications_FirstSetUp");

                        SharedPreferences.Editor editor = adapter.context.getSharedPreferences("ConsumerFlowPreferences", 0).edit();
                        editor.putBoolean("HasUserSetLineStatusNotificationFirstTime", true);
                        editor.apply();
                    }
                }

                boolean isSelected = nextSelected;

                // Unlike the card listener, this branch uses the fragment without a null check, so
                // the adapter's fragment must be set when the listener fires.
                LineStatusFragment fragment = adapter.fragment;
                final ArrayList<String> lines = LineNotificationManager.getInstance().getLines();

                StringBuilder builder = new StringBuilder();

                // Example: with lines a,b and b already subscribed, the builder yields "a,", which
                // splits to [a]; with c not subscribed it yields "a,b,c", which splits to [a, b,
                // c].
                if( isSelected ) {
                    for (String line : lines) {
                        if (!line.equalsIgnoreCase(item.getSlug())) {
                            builder.append(line);
                            builder.append(",");
                        }
                    }
                } else {
                    for (String line : lines) {
                        builder.append(line);
                        builder.append(",");
                    }

                    builder.append(item.getSlug());
                }

                // When the only subscribed line was removed nothing was appended, so an empty
                // array is saved directly instead of being split.
                if( builder.toString().equals("")) {
                    LineNotificationManager.getInstance().saveLines(new String[]{}, fragment.getContext());
                } else {
                    LineNotificationManager.getInstance().saveLines(builder.toString().split(","), fragment.getContext());
                }

                // Syncing runs after saving, so the server receives the updated list.
                LineNotificationManager.getInstance().syncWithServer();

                // The list is rebuilt only when the view model reports ready; otherwise only the
                // notifyItemChanged calls below redraw the rows.
                if(fragment.viewModel.ready.getValue()){
                    fragment.refreshLines();
                }

                // The second tooltip is anchored to the first tab, shifted 16dp left, and shown
                // only while ready is false; it is marked seen only when it is actually shown.
                if(AppUtils.isTooltipSeen(fragment.getContext(), Tooltips.Tooltip.LINE_STATUS_2) == false) {

                    String tooltip2String = fragment.getString(R.string.line_status_tooltip2);
                    com.skydoves.balloon.Balloon balloon2 = AppUtils.createTooltipBalloon(fragment.getContext(),
                                        fragment.getViewLifecycleOwner(), tooltip2String,
                                            6000L);

                    // Anchor the tooltip on the first tab
                    if (null != balloon2 && !fragment.viewModel.ready.getValue()) {
                        TabLayout.Tab selectedTab =
                                ((TabLayout) fragment.binding.tabs).getTabAt( 0 );
                        TabLayout.TabView selectedTabView = selectedTab.view;
                        int xOffset = -(int) AppUtils.dpToPx(16.0f);
                        balloon2.showAlignBottom(selectedTabView, xOffset, 0);
                        AppUtils.markTooltipSeen(fragment.getContext(), Tooltips.Tooltip.LINE_STATUS_2);
                    }
                }

                try {
                    // Every LineSelector with the same lineIndex is notified, not just the tapped
                    // row, so all rows for that line redraw their bell; other item types are
                    // skipped.
                    for( int idx = 0; idx < adapter.items.size(); idx++ ) {
                        Object object = adapter.items.get(idx);

                        if( object instanceof LineSelector ) {
                            LineSelector selector = ( LineSelector ) object;

                            if( selector.lineIndex == item.lineIndex ) {
                                adapter.notifyItemChanged( idx );
                            }
                        }
                    }
                } catch( Exception e ) {
                    // A failure while notifying is only printed, and the saved subscription change
                    // stays in place.
                    e.printStackTrace();
                }
            }
            break;
        }
    }
}
