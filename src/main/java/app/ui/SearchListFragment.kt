/*
 * Shows the departure and arrival boards for one rail station, in a list with tabs, a text filter
 * and pull-to-refresh. onCreate finds the station from its arguments and builds the board adapter;
 * onCreateView wires the views; onResume calls loadBoards, which starts at most one ApiRequest per
 * board type. Each request is tracked in pendingRequests under the board type's API name. The
 * request is also tagged with that name, so onResponse and onError can remove it from the map and
 * tell which board it was for. parseBoards fills the departures or arrivals list, and refreshViews
 * shows the list for the current boardType with the search text applied as a filter, while
 * toggling the progress indicator and placeholder.
 */
package app.ui

import androidx.core.content.ContextCompat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.departures.ui.RailBoardAdapter
import app.analytics.Analytics
import datasource.LineRepository
import app.listeners.DispatchListener
import app.route.RouteInfo
import app.network.ApiRequest
import app.network.ResponseListener
import app.remoteconfig.RemoteConfig
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.rail.BoardType
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.ui.map.FocusableTextInputEditText
import uk.co.teldera.isubway.utils.AppUtils
import java.util.ArrayList
import java.util.HashMap

/**
 * The fragment that is responsible for showing a list of a station's routes.
 */
class SearchListFragment : BaseFragment(), ResponseListener {
    /**
     * Simple container for the list in the UI
     */
    lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * Progress indicator for the list of routes
     */
    lateinit var progressIndicator: CircularProgressIndicator

    /**
     * Text view for displaying an error when updating the list of routes
     */
    lateinit var errorText: TextView

    /**
     * The search text input, this includes the search text itself
     */
    lateinit var searchInput: FocusableTextInputEditText

    /**
     * The layout holding the search bar
     */
    lateinit var searchLayout: TextInputLayout

    /**
     * The image shown while the board list has entries
     */
    lateinit var placeholderImage: ImageView

    /**
     * The swipe refresh layout used to refresh the station boards
     */
    lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * The ID of the station
     */
    var stationId: Int = 0

    /**
     * The station code to use when searching part of the rail network API
     */
    var stationCode: String? = null

    /**
     * The station name to show in the toolbar title textView
     */
    var stationName: String? = null

    /**
     * Flag variable used to show whether the user is trying to view
     * St Pancras
     */
    var stPancrasFlag: Boolean? = null

    /**
     * JvmField exposes boardType to Java as a plain public field, with no getter or setter; the
     * tab listener changes it to switch boards.
     */
    @JvmField
    var boardType = BoardType.DEPARTURES

    /**
     * Maps of pending requests
     */
    val pendingRequests = HashMap<String?, ApiRequest?>()

    /**
     * Stays null when onCreate cannot find the station; refreshViews then returns at once.
     */
    var boardAdapter: RailBoardAdapter? = null

    /**
     * Each list holds the last successful parse for its board; an empty or failed response leaves
     * the old entries in place.
     */
    val departures = ArrayList<RouteInfo>()
    val arrivals = ArrayList<RouteInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing "st-pancras-bool" argument reads as false.
        if (this.getArguments() != null) {
            this.stationId = this.getArguments()!!.getInt("station-id")
            this.stPancrasFlag = this.getArguments()!!.getBoolean("st-pancras-bool")
        }
        val manager = LineRepository.getInstance()

        // For an unknown station id, super.onCreate still runs, and stationCode, stationName and
        // boardAdapter stay null.
        val station = manager.getStation(stationId)
            ?: run {
                super.onCreate(savedInstanceState)
                return
            }

        this.stationCode = station.code
        this.stationName = manager.getStationDisplayName(this.getContext(), stationId)
        // The St Pancras flag replaces both the looked-up code and the display name with "STP" and
        // "St. Pancras".
        if (this.stPancrasFlag!!) {
            this.stationCode = "STP"
            this.stationName = "St. Pancras"
        }

        // The adapter is built with the final station code, after any St Pancras override.
        this.boardAdapter = RailBoardAdapter(this.stationCode)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_station_search_list, container, false)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.fragment_station_search_toolbar)
        toolbar.setNavigationOnClickListener(NavigationClickListener(this, 0))
        toolbar.setTitle(this.stationName)

        this.coordinatorLayout = view.findViewById<CoordinatorLayout>(R.id.coordinator_layout)
        this.progressIndicator = view.findViewById<CircularProgressIndicator>(R.id.progress_indicator)
        this.errorText = view.findViewById<TextView>(R.id.error_text)
        this.searchLayout = view.findViewById<TextInputLayout>(R.id.search_input_layout)
        this.placeholderImage = view.findViewById<ImageView>(R.id.placeholder_image)

        val tabs = view.findViewById<TabLayout>(R.id.tab_layout)
        if (getContext() != null) {
            tabs.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.onyx))
            tabs.setTabTextColors(
                ContextCompat.getColor(requireContext(), R.color.streamline_sapphire),
                ContextCompat.getColor(requireContext(), R.color.streamline_silver)
            )
        }
        // The tab background drawable and the silver colors applied here are set after the earlier
        // block, so they take effect whether or not that block ran.
        tabs.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.tfl_tab_background))
        tabs.setTabTextColors(
            this.getContext()!!.getColor(R.color.streamline_silver),
            this.getContext()!!.getColor(R.color.streamline_silver)
        )

        // Each tab's tag names its board, for the tab listener.
        var tab = tabs.newTab()
        tab.setTag("departures")
        tab.setText(R.string.departures)
        tabs.addTab(tab)

        tab = tabs.newTab()
        tab.setTag("arrivals")
        tab.setText(R.string.arrivals)
        tabs.addTab(tab)

        tabs.addOnTabSelectedListener(BoardTabListener(this))

        this.searchInput = view.findViewById<FocusableTextInputEditText>(R.id.search_edit_text)
        searchInput.addTextChangedListener(SwitchTextWatcher(this, 1))

        val list = view.findViewById<RecyclerView>(R.id.station_list)
        list.setLayoutManager(LinearLayoutManager(this.getActivity()))
        list.setAdapter(this.boardAdapter)

        this.refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.station_refresh_layout)
        this.refreshLayout.setOnRefreshListener(DispatchListener(this, 8))

        val buyTicketsButton = view.findViewById<ExtendedFloatingActionButton>(R.id.fragment_station_buy_tickets_button)
        val remoteConfig = RemoteConfig.getInstance()
        // The links-disabled flag is checked first, so it hides the button even when the
        // visibility flag is true.
        if(remoteConfig.config.getBoolean( "tube_mytrains_links_disabled")){
            buyTicketsButton.visibility = View.GONE
        }else if(remoteConfig.config.getBoolean("mytrains_buy_tickets_button_visible")){
            buyTicketsButton.visibility = View.VISIBLE
            buyTicketsButton.setOnClickListener(NavigationClickListener(this, 1))

            val params = placeholderImage.layoutParams as LinearLayout.LayoutParams
            // While the button shows, the placeholder gets a 40 dp bottom margin, while its other
            // margins are kept as they were.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, AppUtils.dpToPx(40.0f).toInt())
            placeholderImage.layoutParams = params
        }else{
            buyTicketsButton.visibility = View.GONE
        }

        // The views are filled straight away from any boards already parsed, before a response
        // arrives.
        refreshViews()

        return view
    }

    override fun onResume() {
        super.onResume()

        Analytics.trackScreen(
            "Rail Boards Screen"
        )
        Analytics.trackFragment(this, "Station - Rail Boards")

        // The boards are reloaded every time the fragment resumes.
        this.loadBoards()
    }

    /**
     * Method used to navigate back to [HomeActivity]'s station position
     *
     * @return true
     */
    override fun isNavigable(): Boolean {
        val manager: InputMethodManager =
            getActivity()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only when the input method is accepting text, before leaving for
        // the map.
        if (manager.isAcceptingText()) {
            manager.hideSoftInputFromWindow(getActivity()!!.getCurrentFocus()!!.getWindowToken(), 0)
        }

        this.navigateToMap()
        return true
    }

    override fun navigateToMap() {
        // Returning to the map means showing the home activity's "StationInfoHoldFragment".
        val activity = getActivity() as HomeActivity?
        activity!!.showFragment("StationInfoHoldFragment", null, null)
    }

    /**
     * Sends a request to the server to refresh the station's rail boards
     */
    fun loadBoards() {
        // Without a network, the snackbar shows and the refresh spinner stops; no request is
        // queued.
        if (!AppUtils.isNetworkConnected(getContext())) {
            Snackbar.make(this.coordinatorLayout, this.getString(R.string.general_network_error), Snackbar.LENGTH_SHORT)
                .show()
            this.refreshLayout.setRefreshing(false)
        } else if (!this.pendingRequests.containsKey(this.boardType.apiName())) {
            val request = ApiRequest(this)
            this.pendingRequests.put(this.boardType.apiName(), request)

            // The tag carries the board type back to onResponse and onError, because boardType may
            // have changed by the time the reply comes.
            request.tag = boardType.apiName()
            request.execute(
                AppUtils.buildUrl(
                    requireContext(),
                    "rail",
                    "crs=" + this.stationCode + "&btype=" + this.boardType.apiName()
                )
            )
        }

        // Runs on every path, so the progress indicator reflects the new pending request.
        this.refreshViews()
    }

    override fun onResponse(request: ApiRequest, response: String?) {
        // The request is removed before any other check, so a null response or a detached fragment
        // still frees that board type for the next load.
        this.pendingRequests.remove(request.tag)

        if (response == null || getActivity() == null) {
            return
        }

        AppUtils.logDebug("y0", "response received, refreshed rail boards = " + response)
        var success = false
        try {
            success = parseBoards(response, request.tag)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        // The list is redrawn only when the reply is for the board now shown; a reply for the
        // other tab just fills its list.
        if (this.boardType.apiName().equals(request.tag)) {
            this.refreshViews()
        }

        this.refreshLayout.setRefreshing(false)

        // An error snackbar appears only when parsing found nothing and the failed board is the
        // one on screen. For example, a failed arrivals reply while departures is shown stays
        // silent.
        if (!success && BoardType.DEPARTURES.apiName().equals(request.tag)
            && this.boardType == BoardType.DEPARTURES
        ) {
            Snackbar.make(
                this.coordinatorLayout,
                this.getString(R.string.general_rail_fboard_error),
                Snackbar.LENGTH_SHORT
            ).show()
        } else if (!success && BoardType.ARRIVALS.apiName().equals(request.tag)
            && this.boardType == BoardType.ARRIVALS
        ) {
            Snackbar.make(
                this.coordinatorLayout,
                this.getString(R.string.general_rail_aboard_error),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    override fun onError(request: ApiRequest, error: Exception) {
        error.printStackTrace()

        // As in onResponse, the request is removed first, so a later load can retry this board
        // type.
        this.pendingRequests.remove(request.tag)
        if (getActivity() == null) {
            return
        }

        this.refreshViews()
        this.refreshLayout.setRefreshing(false)


        // Only a failure for the board now shown raises a snackbar.
        if (BoardType.DEPARTURES.apiName().equals(request.tag)
            && this.boardType == BoardType.DEPARTURES
        ) {
            Snackbar.make(
                this.coordinatorLayout,
                this.getString(R.string.general_rail_fboard_error),
                Snackbar.LENGTH_SHORT
            ).show()
        } else if (BoardType.ARRIVALS.apiName().equals(request.tag)
            && this.boardType == BoardType.ARRIVALS
        ) {
            Snackbar.make(
                this.coordinatorLayout,
                this.getString(R.string.general_rail_aboard_error),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }

    fun refreshViews() {
        if (this.boardAdapter == null) {
            return
        } else if (this.boardType == BoardType.DEPARTURES) {
            // The adapter gets the current board's list together with the search text, which it
            // applies as a filter.
            this.boardAdapter!!.refreshBoards(
                this.departures,
                this.boardType,
                this.searchInput.getText().toString()
            )
            this.searchLayout.setHint(R.string.search_route_departures)
        } else {
            this.boardAdapter!!.refreshBoards(
                this.arrivals,
                this.boardType,
                this.searchInput.getText().toString()
            )
            this.searchLayout.setHint(R.string.search_route_arrivals)
        }

        // The circular indicator shows only when a request is pending and the pull-to-refresh
        // spinner is not, so only one spinner is visible at a time.
        if (this.pendingRequests.size > 0 && !this.refreshLayout.isRefreshing) {
            this.progressIndicator.setVisibility(View.VISIBLE)
        } else {
            this.progressIndicator.setVisibility(View.GONE)
        }

        this.errorText.setVisibility(View.GONE)

        // The placeholder image follows the adapter's item count: hidden when that count is 0,
        // visible otherwise.
        if (this.boardAdapter!!.itemCount == 0) {
            this.placeholderImage.setVisibility(View.GONE)
        } else {
            this.placeholderImage.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Parses the board events in [data] into [RouteInfo] objects and stores them
     * as departures or arrivals, depending on [tag]
     *
     * @return whether any events were found
     */
    @Throws(JSONException::class)
    fun parseBoards(data: String?, tag: String?): Boolean {
        val routes = ArrayList<RouteInfo>()
        if (data != null && data.length > 0) {
            val response = JSONObject(data)
            val result = response.optJSONObject("response")
            var boards: JSONArray? = null
            if (result != null) {
                // Both board types are read from "response" → "fboard_result" → "fboard_events"; a
                // missing level leaves boards null and yields no routes.
                boards = result.optJSONObject("fboard_result")?.optJSONArray("fboard_events")
            }

            if (boards != null) {
                val size = boards.length()
                for (i in 0..<size) {
                    // Each array entry is kept as raw JSON on a new RouteInfo; an entry that is
                    // not an object gives a RouteInfo with null json.
                    val event = boards.optJSONObject(i)
                    val route = RouteInfo()
                    route.json = event

                    routes.add(route)
                }
            }
        }

        // The target list is replaced only when at least one event came back; zero events return
        // false and keep the old list.
        if (routes.size > 0) {
            // Any tag other than the departures API name, null included, fills arrivals.
            if (BoardType.DEPARTURES.apiName().equals(tag)) {
                this.departures.clear()
                this.departures.addAll(routes)
            } else {
                this.arrivals.clear()
                this.arrivals.addAll(routes)
            }
        } else {
            return false
        }

        return true
    }

    companion object {
        const val BASE_INDEX = 0
    }
}
