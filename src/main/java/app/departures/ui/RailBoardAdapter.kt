/*
 * Keeps a RecyclerView list of RouteInfo rail board entries in step with fresh data and draws each
 * entry as a card. refreshBoards is the only method that changes the list. When the board type
 * changes it replaces every entry. Otherwise it diffs against the incoming list: changed JSON is
 * updated, missing entries are removed and new ones are inserted, then entries failing the text
 * filter are dropped. boardType is shared state, since refreshBoards sets it and onBindViewHolder
 * reads it to pick departure (std/etd) or arrival (sta/eta) fields. Each list mutation is paired
 * with the matching notify call so the RecyclerView's view of positions stays consistent.
 */
package app.departures.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.route.RouteInfo
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.rail.BoardType
import uk.co.teldera.isubway.utils.AppUtils

/**
 * crsCode is compared with each departure's arriving_from_stop_id to decide whether the calling-at
 * line is shown; a null crsCode never equals the optString result, so that line is then always
 * shown.
 */
class RailBoardAdapter(private val crsCode: String?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val boards: ArrayList<RouteInfo> = ArrayList()

    /**
     * Starts as DEPARTURES, so a first refresh with DEPARTURES takes the diff path, which on an
     * empty list simply inserts everything.
     */
    private var boardType: BoardType = BoardType.DEPARTURES

    fun refreshBoards(updatedBoards: ArrayList<RouteInfo>, type: BoardType, filter: String) {
        if (type != boardType) {
            AppUtils.logDebug("refreshRailData", "type change, refresh all")
            // The removal is announced with the old size before clearing, then the full new range
            // is announced as inserted.
            notifyItemRangeRemoved(0, boards.size)
            boards.clear()
            updatedBoards.forEachIndexed { index: Int, item: RouteInfo ->
                boards.add(index, item)
                AppUtils.logDebug("refreshRailData", "added at [$index]")
            }
            notifyItemRangeInserted(0, boards.size)
        } else {
            AppUtils.logDebug("refreshRailData", "refresh")
            // Walks backwards so removeAt(i) only shifts entries already visited. For example,
            // boards [A,B,C] and update [A,C] give i=2 keep C, i=1 remove B, i=0 keep A.
            for (i in boards.size - 1 downTo 0) {
                if (updatedBoards.contains(boards[i])) {
                    boards[i].let {
                        // Matches an equal entry whose JSON text differs; if the text is
                        // identical, find returns null and the row is not rebound.
                        val updated = updatedBoards.find { checkParent ->
                            it == checkParent && it.json.toString() != checkParent.json.toString()
                        }
                        if (updated != null) {
                            it.json = updated.json
                            notifyItemChanged(i)
                            AppUtils.logDebug("refreshRailData", "changed [$i]")
                        }
                    }
                } else {
                    boards.removeAt(i)
                    notifyItemRemoved(i)
                    AppUtils.logDebug("refreshRailData", "removed [$i]")
                }
            }
            // New entries go in at their index in updatedBoards. For example, boards [A,C] and
            // update [A,B,C] insert B at 1, giving [A,B,C].
            updatedBoards.forEachIndexed { index: Int, item: RouteInfo ->
                if (!boards.contains(item)) {
                    boards.add(index, item)
                    notifyItemInserted(index)
                    AppUtils.logDebug("refreshRailData", "added at [$index]")
                }
            }
        }
        boardType = type
        // The filter pass runs after either path and also walks backwards. Filtered entries are
        // removed from the adapter's own list, so a later refresh sees them as new and reinserts
        // them. An empty filter keeps everything, and contains is case-sensitive.
        for (i in boards.size - 1 downTo 0) {
            boards[i].let {
                if (filter.isNotEmpty()) {
                    val isVisible = when (type) {
                        BoardType.DEPARTURES -> {
                            it.json.optString("departing_to").contains(filter)
                        }
                        BoardType.ARRIVALS -> {
                            it.json.optString("arriving_from").contains(filter)
                        }
                        else->{
                            true
                        }
                    }

                    if (!isVisible) {
                        boards.removeAt(i)
                        notifyItemRemoved(i)
                        AppUtils.logDebug("refreshRailData", "removed by filter [$i]")
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return boards.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.list_detail_item, viewGroup, false
        )
        val holder = LineCardHolder(layout)
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Guards against a stale position reaching the adapter after the list shrank.
        if (position < 0 || position >= boards.size) {
            return
        }
        // The cast holds because onCreateViewHolder only ever creates LineCardHolder.
        val holder = viewHolder as LineCardHolder
        with(boards[position]) {
            val card = holder.card
            val title = holder.title
            val subtitle = holder.subtitle
            val lineIcons = holder.lineIcons
            val statusIcon = holder.statusIcon
            val reasonText = holder.reasonText
            val detailText = holder.detailText
            if (boardType == BoardType.DEPARTURES) {
                title.text = json.optString("std")
                // Both branches set the text, colour, stroke and size, because recycled holders
                // would otherwise keep the previous row's styling. A differing estimate is
                // highlighted at 18sp; a matching one shows the on-time text at 14sp.
                if (json.optString("etd") != json.optString("std")) {
                    subtitle.text = json.optString("etd")
                    subtitle.setTextColor(subtitle.context.getColor(R.color.highlightColor))
                    card.setStrokeColor(card.context.getColor(R.color.highlightColor))
                    subtitle.textSize = 18f
                } else {
                    subtitle.setText(R.string.on_time)
                    subtitle.setTextColor(subtitle.context.getColor(R.color.primaryTextColor))
                    card.setStrokeColor(card.context.getColor(R.color.cardBorder))
                    subtitle.textSize = 14f
                }
                statusIcon.text = json.optString("departing_to")
                if (json.optString("arriving_from_stop_id") != crsCode)
                {
                    detailText.text =detailText.context.getString(R.string.text_rail_calling_at,json.optString("arriving_from"))
                    detailText.visibility = View.VISIBLE
                }else
                {
                    detailText.visibility = View.GONE
                }
            } else if (boardType == BoardType.ARRIVALS) {
                title.text = json.optString("sta")
                if (json.optString("eta") != json.optString("sta")) {
                    subtitle.text = json.optString("eta")
                    subtitle.setTextColor(subtitle.context.getColor(R.color.highlightColor))
                    card.setStrokeColor(card.context.getColor(R.color.highlightColor))
                    subtitle.textSize = 18f
                } else {
                    subtitle.setText(R.string.on_time)
                    subtitle.setTextColor(subtitle.context.getColor(R.color.primaryTextColor))
                    card.setStrokeColor(card.context.getColor(R.color.cardBorder))
                    subtitle.textSize = 14f
                }
                statusIcon.text = json.optString("arriving_from")
                detailText.visibility = View.GONE
            }

            // optString yields an empty string for a missing key, so the platform label is hidden
            // when no platform is given.
            if (json.optString("platform").isNotEmpty()) {
                reasonText.text = reasonText.context.getString(
                    R.string.platformName,
                    json.optString("platform")
                )
                reasonText.visibility = View.VISIBLE
            } else {
                reasonText.visibility = View.GONE
            }

            // A non-empty status replaces the time subtitle. Cancelled and delayed map to string
            // resources regardless of case, and cancelled also overrides the stroke colour set
            // above.
            if (capitalizedStatus.isEmpty()) {
                lineIcons.visibility = View.GONE
                subtitle.visibility = View.VISIBLE
            } else {
                lineIcons.visibility = View.VISIBLE
                subtitle.visibility = View.GONE
                if (capitalizedStatus.equals("cancelled", ignoreCase = true)) {
                    lineIcons.setText(R.string.cancelled)
                    card.setStrokeColor(card.context.getColor(R.color.cancelledColor))
                } else if (capitalizedStatus.equals("delayed", ignoreCase = true)) {
                    lineIcons.setText(R.string.delayed)
                } else {
                    lineIcons.text = capitalizedStatus
                }
            }
        }
    }
}
