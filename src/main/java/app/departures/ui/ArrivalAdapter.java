/*
 * Flattens a sorted map of section names to arrival lists into one list, where each name is
 * followed by its arrivals, and shows either all of it or a short preview. setGroupedArrivals
 * rebuilds the full list and the preview, then refreshItems copies whichever one expanded selects
 * into items and redraws. One row layout serves both kinds of entry: onBindViewHolder checks each
 * item's type and shows the header part for a String or the arrival part for an Arrival. Arrival
 * times come from the eta in seconds, or from etd when eta is -2, and are shown in whole minutes.
 */
package app.departures.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import datasource.LineRepository;
import uk.co.teldera.isubway.R;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.AppUtils;

public final class ArrivalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    public final Context context;
    @NonNull
    public final ArrayList items = new ArrayList<>();
    /**
     * Holds at most the first four entries of allItems, with headers counted: one section with
     * five arrivals previews as its header plus three arrivals.
     */
    public final ArrayList previewItems = new ArrayList<>();
    public final ArrayList allItems = new ArrayList<>();
    /**
     * refreshItems unboxes this value, so it must be non-null when refreshItems runs; changing it
     * has no visible effect until refreshItems is called.
     */
    public Boolean expanded = Boolean.FALSE;

    public ArrivalAdapter(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The TreeMap yields its keys in sorted order, so sections appear in key order. All three
     * lists are cleared first, so calling this again replaces the previous data rather than
     * appending to it.
     */
    public final void setGroupedArrivals(TreeMap treeMap) {
        items.clear();
        allItems.clear();
        previewItems.clear();
        if (treeMap.size() > 0) {
            Set<Map.Entry<String, ArrayList>> treeMapEntries = treeMap.entrySet();
            for (Iterator<Map.Entry<String, ArrayList>> treeMapIterator = treeMapEntries.iterator(); treeMapIterator.hasNext(); ) {
                Map.Entry<String, ArrayList> entry = treeMapIterator.next();
                String key = entry.getKey();
                ArrayList value = entry.getValue();
                // The header goes in just ahead of its arrivals; this placement is what lets
                // onBindViewHolder tell the section breaks by item type alone.
                allItems.add(key);
                allItems.addAll(value);
            }

            int previewCapacity = allItems.size();
            // Caps the preview at four entries, or fewer when the whole list is shorter.
            int previewCount = Math.min(previewCapacity, 4);
            for (int i = 0; i < previewCount; i++) {
                previewItems.add(allItems.get(i));
            }
            refreshItems();
        } else {
            // With an empty map, items was already cleared above, so a plain notify shows an empty
            // list without going through refreshItems.
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds items from the list that expanded selects and redraws every row. Call it after
     * toggling expanded.
     */
    public final void refreshItems() {
        items.clear();
        if (expanded) {
            items.addAll(allItems);
        } else {
            items.addAll(previewItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The cast holds because onCreateViewHolder only ever creates ArrivalViewHolder instances.
        ArrivalViewHolder holder = (ArrivalViewHolder) viewHolder;

        // A String item is a section header
        if (items.get(position) instanceof String) {
            String header = (String) items.get(position);
            // Both layouts have their visibility set on every bind, because a recycled holder may
            // last have shown the other kind of row.
            holder.arrivalLayout.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.headerText.setText(header);

        } else if (items.get(position) instanceof Arrival) {
            Arrival arrival = (Arrival) items.get(position);
            if (arrival != null) {
                holder.headerLayout.setVisibility(View.GONE);
                holder.arrivalLayout.setVisibility(View.VISIBLE);
                Line line = LineRepository.getInstance().getLineByName(arrival.getLine());
                holder.lineIcon.setImageDrawable(AppUtils.getLineBitmapDrawable(holder.lineIcon.getContext(), line));
                holder.destinationText.setText(arrival.getDepartingToStop());
                holder.statusText.setText(arrival.getStatus());

                // -2 marks a missing eta. The value is in seconds, and integer division by 60
                // gives whole minutes: 150 gives 2 with the plural string, 90 gives 1 with the
                // singular, and any value at or below 0 shows the due text instead.
                if (arrival.getEta() != -2) { // Arriving
                    int secondsLeft = arrival.getEta() / 60;
                    String minutes = (secondsLeft == 1) ?
                            context.getResources().getString(R.string.time_minute) :
                            context.getResources().getString(R.string.time_minutes);
                    holder.timeText.setText((arrival.getEta() <= 0) ?
                            context.getResources().getString(R.string.time_due) :
                            secondsLeft + " " + minutes);

                } else if (arrival.getEtd() != -2) { // Departing
                    int secondsLeft = arrival.getEtd() / 60;
                    String minutes = (secondsLeft == 1) ?
                            context.getResources().getString(R.string.time_minute) :
                            context.getResources().getString(R.string.time_minutes);
                    holder.timeText.setText((arrival.getEtd() <= 0) ?
                            context.getResources().getString(R.string.time_due) :
                            secondsLeft + " " + minutes);
                } else { // Neither
                    // Clears the text left over from an earlier bind of this recycled holder.
                    holder.timeText.setText("");
                }

                // A scheduled arrival replaces the status text set above and shows the schedule
                // icon tinted with the schedule colour.
                if (arrival.isScheduled()) {
                    holder.warningIcon.setImageDrawable(context.getDrawable(R.drawable.icon_schedule));
                    holder.warningIcon.getDrawable().setTint(context.getColor(R.color.schedule));
                    holder.warningIcon.setVisibility(View.VISIBLE);
                    holder.statusText.setText(context.getResources().getString(R.string.arrival_scheduled));
                } else {
                    holder.warningIcon.setVisibility(View.GONE);
                }
                // Fallback text, replaced when the location is non-empty. getCurrentLocation must
                // not return null, because equals is called on its result.
                holder.locationText.setText("Train location unknown");
                if (!arrival.getCurrentLocation().equals("")) {
                    holder.locationText.setText(arrival.getCurrentLocation());
                }
            }
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_arrival_view, viewGroup, false);
        return new ArrivalViewHolder(view);
    }
}
