/*
 * Binds each line-status entry from the StateStore into an expandable RecyclerView row. For each
 * line, the row shows the line's icon and styling, then for each platform one row per destination,
 * built from the departure due times grouped by destination. It also shows the line's service
 * groups below, either as real groups or, while collapsed, as blurred placeholder periods. Shared
 * state is the adapter-wide expanded flag, the selected row index and a single Timer. The Timer
 * runs one repeating ScrollTask per route button, and those tasks are tracked in scrollTasks so
 * that rebinding or detaching can cancel them.
 */
package app.departures.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.state.StateStore
import datasource.LineRepository
import lineStatus.LineStatus
import app.route2.ClickHandler
import app.ui.SwitchClickListener
import app.viewmodel.StatusViewModel
import com.melvovio.subscription.library.ScrollTask
import uk.co.teldera.isubway.model.datamanager.Line
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager
import uk.co.teldera.isubway.model.departureboards.Platform
import uk.co.teldera.isubway.ui.DepartureBoardsFragment
import uk.co.teldera.isubway.utils.AppUtils
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Both lateinit fields below must be set before the RecyclerView binds any row. getItemCount
 * returns 0 until stateStore is set, but onBindViewHolder reads it directly.
 */
class DepartureAdapter(
    @JvmField val boardsFragment: DepartureBoardsFragment,
    @JvmField val parentFragment: DepartureBoardsFragment,
    @JvmField val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reassigned with a new instance for every platform bound, so after a bind it holds the one
     * created for the last platform.
     */
    lateinit var statusViewModel: StatusViewModel
    lateinit var stateStore: StateStore

    /**
     * Index of the expanded row, or -1 when no row is expanded; onBindViewHolder compares it with
     * each bound position.
     */
    @JvmField var selectedPosition = -1
    /**
     * A java.util.Timer runs all its tasks on one background thread, so every ScrollTask scheduled
     * here runs one after another on that thread.
     */
    @JvmField
    val refreshTimer = Timer()
    /**
     * Keyed by route button view. Because holders are recycled, a rebind finds the earlier task
     * for the same button here and cancels it before scheduling a new one.
     */
    private val scrollTasks = HashMap<View, TimerTask>()
    /**
     * One flag for the whole adapter rather than per row, so it switches every bound row between
     * placeholder and real service groups.
     */
    @JvmField var expanded=false
    /**
     * Appends one header view per non-empty group of lineStatuses[pos] to firstLegLayout, each
     * with one body view per item. The caller decides when to clear the layout first; without
     * that, groups would be added twice.
     */
    fun populateServices(pos: Int,viewHolder: DepartureViewHolder) {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        for (i in 0 until stateStore.lineStatuses[pos].groups.size) {
            if (stateStore.lineStatuses[pos].groups[i].items.size == 0) {
                // Groups without items are skipped
            } else {
                // The view is inflated without a parent, so the layout params are set by hand on
                // the next line.
                val multiview = inflater.inflate(R.layout.list_multi_item, null)
                multiview.layoutParams = params
                val multiHeader = multiview.findViewById<TextView>(R.id.text_multi_header)
                val multiHeadericon = multiview.findViewById<ImageView>(R.id.icon_multi)
                val multiHeaderlayout = multiview.findViewById<LinearLayout>(R.id.group_title)
                val multilayoutbody = multiview.findViewById<LinearLayout>(R.id.multi_layout_body)
                val layoutbody = multiview.findViewById<LinearLayout>(R.id.layout_body)
                val no_info_line = multiview.findViewById<TextView>(R.id.no_services_message)
                val noservices = multiview.findViewById<TextView>(R.id.no_serVices)
                val no_services_horizontal = multiview.findViewById<TextView>(R.id.no_services_horizontal)
                val text_inforamtion = multiview.findViewById<TextView>(R.id.text_information)
                val extraString = stateStore.lineStatuses[pos].groups[i].title
                // Capitalises only the first character, so a title of "weekday" shows as
                // "Weekday". The title needs at least one character for substring(0, 1).
                multiHeader.setText(
                    extraString.substring(0, 1).uppercase(Locale.getDefault()) + extraString.substring(
                        1
                    )
                )
                // Collapsed groups start open with a disabled icon. When expanded is set, groups
                // start closed and the icon becomes active for toggling through
                // SwitchClickListener.
                if (!expanded) {
                    multilayoutbody.visibility = View.VISIBLE
                    multiHeadericon.isEnabled = false
                } else {
                    multilayoutbody.visibility = View.GONE
                    multiHeadericon.isEnabled = true
                }
                multiHeaderlayout.setOnClickListener(
                    SwitchClickListener(
                        this,
                        4,
                        multilayoutbody,
                        multiHeadericon
                    )
                )
                // The text is cleared here, so the emptiness check right after it hides this
                // message on every pass.
                no_info_line.setText(null)
                if (!no_info_line.text.isEmpty()) {
                    no_info_line.visibility = View.VISIBLE
                } else {
                    no_info_line.visibility = View.GONE
                }
                viewHolder.firstLegLayout.addView(multiview)
                if (stateStore.lineStatuses[pos].groups[i].items.size != 0) {
                    for (j in 0 until stateStore.lineStatuses[pos].groups[i].items.size) {
                        val multibody = inflater.inflate(R.layout.list_multi_item_body, null)
                        val text_multilink = multibody.findViewById<TextView>(R.id.text_multi_link)
                        val text_multititle = multibody.findViewById<TextView>(R.id.text_multi_title)
                        val text_multidescription = multibody.findViewById<TextView>(R.id.text_multi_description)
                        text_multilink.setText(stateStore.lineStatuses[pos].groups[i].items[j].link)
                        text_multititle.setText(stateStore.lineStatuses[pos].groups[i].items[j].title)
                        text_multidescription.setText(stateStore.lineStatuses[pos].groups[i].items[j].description)
                        // Every item view shares the same MATCH_PARENT/WRAP_CONTENT params object.
                        layoutbody.addView(multibody, params)
                    }
                } else {
                    no_services_horizontal.setVisibility(View.GONE)
                    noservices.setVisibility(View.GONE)
                    text_inforamtion.setVisibility(View.GONE)
                    multilayoutbody.setVisibility(View.VISIBLE)
                    no_info_line.setVisibility(View.VISIBLE)
                    multiHeader.setVisibility(View.GONE)
                    multiHeadericon.setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Returns 0 until stateStore is assigned, and also when lineStatuses is null; otherwise it
     * returns the list size.
     */
    override fun getItemCount(): Int {
        return if (::stateStore.isInitialized) {
            if (stateStore.lineStatuses?.let { stateStore.lineStatuses.size } == null) 0 else stateStore.lineStatuses.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_departures, parent, false)
        return DepartureViewHolder(view)
    }

    /**
     * Cancels every scroll task and drops the cancelled ones from the Timer queue. The Timer
     * itself is not cancelled, so it can still accept new tasks if the adapter is attached again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        for (task in scrollTasks.values) task.cancel()
        scrollTasks.clear()
        refreshTimer.purge()
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as DepartureViewHolder
        // An empty or null list skips the whole bind, leaving the recycled holder's old content in
        // place.
        if (stateStore.lineStatuses === null || stateStore.lineStatuses.size == 0) return
        var line: Line

        line = stateStore.lineStatuses[position].line

        val lineStatus: LineStatus = stateStore.lineStatuses[position]

        val sm: SubwayDataManager = LineRepository.getInstance()!!
        val platform_status = lineStatus.line.status

        val lineImg = context.getString(R.string.assets_path_lines) + "Line-Icon_" + lineStatus.line.code + "@2x.png"
        val assetManager = context.assets
        try {
            val istr = assetManager.open(lineImg)
            val bitmap = BitmapFactory.decodeStream(istr)
            if (bitmap != null) {
                viewHolder.statusIcon.setImageBitmap(bitmap)
                viewHolder.statusIcon.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // A missing line icon is ignored
        }
        viewHolder.lineView.background = AppUtils.getLineDrawable(lineStatus.line)
        AppUtils.setLineIcon(viewHolder.statusIcon, lineStatus.line)
        AppUtils.setLineName(viewHolder.destinationText, lineStatus.line)
        AppUtils.setLineVisibility(viewHolder.timeText, lineStatus.line)
        val lineIcon = viewHolder.lineIcon
        lineIcon.visibility = View.VISIBLE

        lineIcon.visibility = View.GONE

        val lineNameText = viewHolder.lineNameText
        lineNameText.visibility = View.GONE
        lineNameText.text = ""
        lineIcon.setImageDrawable(
            when {
                (context.getString(R.string.msg_disruption).equals("", ignoreCase = true)) -> null
                ("Good Service".equals("", ignoreCase = true)) -> context.getDrawable(R.drawable.ic_disruption_good)
                else -> context.getDrawable(R.drawable.ic_disruption_bad)
            }
        )


        // Per-row fields are reset first because the holder may still show values from another
        // position.
        viewHolder.platformText.setText(null)
        viewHolder.expectedText.visibility = View.GONE
        val platform_size: Int = stateStore.lineStatuses[position].platforms.size
        val divider = viewHolder.divider
        val durationText = viewHolder.durationText
        val btn_maproute = viewHolder.requestButton
        (platform_size != 0).also {
            // With platforms present, each platform adds its destination rows to the same
            // summaryLayout. The layout is cleared once before the loop so that rows from all
            // platforms stack in order.
            if (it) {
                val summaryLayout = viewHolder.summaryLayout
                summaryLayout.removeAllViews()

                // For each platform, departures are grouped by destination before any row is
                // drawn.
                for (j in 0 until  stateStore.lineStatuses[position].platforms.size) {
                    val platform: Platform = stateStore.lineStatuses[position].platforms.get(j)
                    val rowlist  = ArrayList<View>()
                    val destinations = ArrayList<String>()
                    val platformSummaryHashMap  = HashMap<String, Any?>()
                    val platformSummaries  = ArrayList<ArrayList<Int>>()
                    // Group the due times of the platform's departures by destination
                    for (departure in platform.departures)
                    {
                        // destinations and platformSummaries stay index-aligned. For example,
                        // departures (Oak 3, Elm 5, Oak 9, Oak 14) give [Oak, Elm] and [[3, 9,
                        // 14], [5]], keeping the order in which they arrive.
                        val destination: String = departure.destination
                        if (destinations.contains(destination))
                        {
                            val pos1: Int = destinations.indexOf(destination)
                            platformSummaries[pos1].add(departure.minutes.toInt())
                        }
                         else
                            {
                            destinations.add(destination)
                            val arrayList = ArrayList<Int>()
                            arrayList.add(departure.minutes.toInt())
                            platformSummaries.add(arrayList)
                            platformSummaryHashMap[destination] = departure.destinationInfo
                        }
                    }

                    for (i in 0 until destinations.size) {
                        var dest = destinations[i]
                        val platformSummary = platformSummaries[i]
                        // Uses the first time recorded for the destination, not the smallest. A
                        // value of 0 or less shows the due_arr text; 3 shows "3 " followed by the
                        // min string.
                        val nextService = if ((platformSummary[0] <= 0)) context.getString(R.string.due_arr) else String.format("%s %s", platformSummary[0], context.getString(R.string.min))
                        // Lists the remaining times with commas between them but not after the
                        // last. For [3, 9, 14] this gives the subseq_serv text + " 9, 14"; a
                        // single departure gives an empty string.
                        val subseqServices = if ((platformSummary.size > 1)) {
                            val sb = StringBuilder()
                            sb.append(context.getString(R.string.subseq_serv))
                            for (k in 1 until platformSummary.size) if ((k < platformSummary.size - 1)) sb.append(String.format(" %s,", platformSummary.get(k))) else sb.append(
                                String.format(" %s", platformSummary.get(k))
                            )
                            sb.toString()
                        } else
                            ""
                        val params2: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view2: View = inflater.inflate(R.layout.list_item_details, null)
                        view2.setLayoutParams(params2)
                        val text_dest: TextView = view2.findViewById(R.id.text_destination)
                        val text_due: TextView = view2.findViewById(R.id.text_intro)
                        val image_due: ImageView
                        image_due = view2.findViewById(R.id.image)
                        val text_serv: TextView = view2.findViewById(R.id.text_service)
                        image_due.setVisibility(View.GONE)
                        text_dest.setTextSize(18f)
                        text_dest.setText(dest)
                        text_due.setText(nextService)
                        text_serv.setText(subseqServices)
                        // Only rows showing the due_arr text get the min colour. Other rows keep
                        // the layout's default, which matters when recycled views are reused.
                        if (nextService.equals(context.getString(R.string.due_arr), ignoreCase = true)) text_due.setTextColor(
                            ContextCompat.getColor(context, R.color.min)
                        )

                        rowlist.add( view2)

                    }



                    for (i in rowlist.indices) {
                        summaryLayout.addView(rowlist[i])
                    }

                    // Runs once per platform, so the LiveData value posted last is the time of the
                    // last platform's bind.
                    statusViewModel = StatusViewModel()
                    statusViewModel.lastUpdated.postValue(System.currentTimeMillis())
                    btn_maproute.visibility = View.VISIBLE
                    btn_maproute.text = context.getString(R.string.show_route)
                    // purge() only drops tasks that were already cancelled from the queue. The
                    // ScrollTask of this button's earlier bind is cancelled below.
                    refreshTimer.purge()
                    // Only the newest task for this button stays scheduled. With several
                    // platforms, each iteration cancels the task created by the one before it.
                    scrollTasks.remove(btn_maproute)?.cancel()
                    val scrollTask = ScrollTask(2, this, btn_maproute)
                    scrollTasks[btn_maproute] = scrollTask
                    // The first run is 10 seconds after binding, then every 10 seconds until
                    // cancelled on rebind or detach. A new ScrollTask is created each time,
                    // because a Timer rejects a task that was already scheduled or cancelled.
                    refreshTimer.schedule(scrollTask, 10000, 10000)
                    btn_maproute.isEnabled = true
                }
                // Reached only after all platforms are drawn; the journey text and divider are
                // meant only for the empty-platform case.
                durationText.visibility = View.GONE
                divider.visibility = View.GONE

            }
            else
            {
                // With no platforms the row shows a journey message or an offline message instead,
                // and any scroll task for this button is cancelled so it stops running.
                durationText.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
                btn_maproute.isEnabled = true
                viewHolder.summaryLayout.removeAllViews()
                scrollTasks.remove(btn_maproute)?.cancel()

                val isInternetPresent: Boolean = AppUtils.isConnectingToInternet(context)
                if (isInternetPresent) {
                    durationText.setText(context.getString(R.string.journey))
                } else {
                    durationText.setText(context.getString(R.string.no_internet_connection))
                }
            }
        }
        // Visibility here overrides the button visibility set while drawing platforms. Only the
        // selected row shows details, the route button and the up arrow; every other row is
        // collapsed.
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                viewHolder.detailsLayout.visibility = View.VISIBLE
                btn_maproute.visibility = View.VISIBLE
                viewHolder.progressBar.setVisibility(View.GONE)
                viewHolder.expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_arrow_drop_up_24))
            } else {
                viewHolder.progressBar.setVisibility(View.GONE)
                btn_maproute.visibility = View.GONE
                viewHolder.detailsLayout.visibility = View.GONE
                viewHolder.expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_arrow_drop_down_24))
            }
        } else {
            viewHolder.progressBar.setVisibility(View.GONE)
            viewHolder.detailsLayout.visibility = View.GONE
            btn_maproute.visibility = View.GONE
            viewHolder.expandIcon.setImageDrawable(context.getDrawable(R.drawable.ic_arrow_drop_down_24))
        }
        // The route button and the whole row each get a RouteClickListener carrying this adapter,
        // the row position, the holder and the line.
        btn_maproute.setOnClickListener(RouteClickListener(this, position, viewHolder, line))
        viewHolder.itemView.setOnClickListener(RouteClickListener(this, viewHolder, position, line))
        val headerTxt = context.getString(R.string.service_time, context.getString(R.string.service_hours))

        viewHolder.lastUpdatedText.text = headerTxt
        // In expanded mode the blur from the collapsed state is removed on API 31+. The click
        // handler on firstLegLayout is cleared as well.
        if (expanded) {
            viewHolder.lastUpdatedText.visibility = View.GONE
            viewHolder.warningIcon.visibility = View.GONE
            viewHolder.firstLegLayout.visibility = View.VISIBLE
            viewHolder.firstLegLayout.setOnClickListener(null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) viewHolder.firstLegLayout.setRenderEffect(
                null
            )
        }

        val isempty = stateStore.lineStatuses[position].groups.isEmpty()
        val secondLegLayout = viewHolder.secondLegLayout
        val noservices = viewHolder.stopText

        // A holder with an empty first-leg layout is filled once. Otherwise, in expanded mode the
        // layout is cleared and rebuilt, so a recycled holder never keeps another line's groups.
        if (!isempty && viewHolder.firstLegLayout.childCount == 0) {
            populateServices(position,viewHolder)
            secondLegLayout.visibility = View.VISIBLE
            viewHolder.firstLegLayout.visibility = View.VISIBLE
            noservices.visibility = View.GONE
        }
        else if (expanded) {
            viewHolder.firstLegLayout.removeAllViews()
          populateServices(position,viewHolder)
            viewHolder.firstLegLayout.visibility = View.VISIBLE
            viewHolder.stopText.visibility = View.GONE
            expanded = true
        }

        // Expanded rows for a line with no groups show the stop text in place of an empty list.
        if (stateStore.lineStatuses[position].groups.size == 0 && expanded) {
            noservices.visibility = View.VISIBLE
            viewHolder.firstLegLayout.visibility = View.GONE
            viewHolder.lastUpdatedText.visibility = View.GONE
        }

        // While collapsed, show blurred placeholder service periods instead of the real groups
        if (!expanded) {
            viewHolder.warningIcon.visibility = View.VISIBLE
            viewHolder.stopText.visibility = View.GONE
            viewHolder.lastUpdatedText.visibility = View.VISIBLE
            if (viewHolder.firstLegLayout.childCount != 0)  viewHolder.firstLegLayout.removeAllViews()
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val tempserv = arrayOf("Monday - Friday", "Saturday - Sunday")
            for (ii in 0..1) {

                val multiview = inflater.inflate(R.layout.list_multi_item, null)
                multiview.layoutParams = params
                val multiHeader =
                    multiview.findViewById<View>(R.id.text_multi_header) as TextView
                multiHeader.text = tempserv[ii]
                viewHolder.firstLegLayout.addView(multiview)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) viewHolder.firstLegLayout.setRenderEffect(
                RenderEffect.createBlurEffect(
                    100f,
                    100f,
                    Shader.TileMode.MIRROR
                )
            ) else viewHolder.firstLegLayout.setVisibility(View.INVISIBLE)
            // Tapping the second leg in collapsed mode goes to ClickHandler with code 22.
            secondLegLayout.setOnClickListener(ClickHandler(this,22))
        }

    }

}
