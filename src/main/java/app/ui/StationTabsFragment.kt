/*
 * Shows a station's details as a toolbar over a tab strip and a swipeable pager. onCreateView
 * inflates the layout and looks up the tab layout, toolbar and pager in that order, keeping them
 * in an ApiConfig holder. It reads the station from the arguments and wires a TabPagerAdapter
 * holding a StationInfoFragment that receives the same arguments. The holder is cleared in
 * onDestroyView, so each views!! access is only valid between those two calls. Back navigation
 * replaces this screen with StationInfoHoldFragment, passing the same arguments.
 */
package app.ui

import android.os.Bundle
import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import app.analytics.Analytics
import app.listeners.DispatchListener
import app.route2.ClickHandler
import app.ui.compat.ApiConfig
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import datasource.LineRepository
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.utils.AppUtils

class StationTabsFragment : BaseFragment() {
    /**
     * Holds the tab layout as first, the toolbar as second and the pager as third; it is null
     * before the view exists and after it is destroyed.
     */
    var views: ApiConfig? = null
    /**
     * Stays 0 when there are no arguments or station-id is absent, since Bundle.getInt defaults to
     * 0.
     */
    var stationId = 0
    var statusResponse = false
    /** Whether the second tab shows its icon (see DispatchListener.onConfigureTab). */
    var hasIconTab = false
    val statusResponseKey = "station-status-response"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val inflated = inflater.inflate(R.layout.fragment_station_tabs, container, false)

        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.tab_layout
        // Each lookup runs only if the previous one found its view, and missingId is advanced
        // first, so if the toolbar is absent the exception names detail_toolbar.
        val tabs = Analytics.findChildViewById(R.id.tab_layout, inflated) as TabLayout?
        if (tabs != null) {
            missingId = R.id.detail_toolbar
            val toolbar = Analytics.findChildViewById(R.id.detail_toolbar, inflated) as MaterialToolbar?
            if (toolbar != null) {
                missingId = R.id.view_pager
                val pager = Analytics.findChildViewById(R.id.view_pager, inflated) as ViewPager2?
                if (pager != null) {
                    // The layout root must be a LinearLayout; it is the view returned to the
                    // framework.
                    val main = inflated as LinearLayout

                    val viewConfig = ApiConfig().apply {
                        first = tabs
                        second = toolbar
                        third = pager
                    }

                    this.views = viewConfig

                    val stationDetailsPassed = arguments
                    if (stationDetailsPassed != null) {
                        stationId = stationDetailsPassed.getInt("station-id")
                        stationDetailsPassed.getInt("active-map")
                        statusResponse = stationDetailsPassed.getBoolean(statusResponseKey)
                    }

                    val mainPager = views!!.third as ViewPager2

                    val adapter = TabPagerAdapter(this)
                    val bundle = arguments
                    val fragment: StationInfoFragment = StationInfoFragment()
                    if (bundle != null) {
                        // The info page receives this fragment's arguments, so it sees the same
                        // station-id.
                        fragment.arguments = bundle
                    }
                    val stationInfo = getString(R.string.station_info)
                    adapter.fragments.add(fragment)
                    adapter.titles.add(stationInfo)

                    // With a single page the toolbar subtitle names it and the tab strip is
                    // hidden; with more pages the subtitle is cleared and the tabs are shown.
                    if (adapter.fragments.size == 1) {
                        (views!!.second as MaterialToolbar).subtitle = getString(R.string.station_info)
                        (views!!.first as TabLayout).visibility = View.GONE
                    } else {
                        (views!!.second as MaterialToolbar).subtitle = ""
                        (views!!.first as TabLayout).visibility = View.VISIBLE
                    }

                    // The adapter has to be set before the mediator attaches further down, because
                    // TabLayoutMediator requires the pager to already have an adapter.
                    mainPager.adapter = adapter

                    val searchColours = ContextCompat.getColor(requireContext(), R.color.home_search_bar_background)
                    (views!!.first as TabLayout).setBackgroundColor( searchColours)
                    val tabSelected= ContextCompat.getColor(requireContext(), R.color.tab_menu_item_text_highlighting)
                    val tabUnselected = ContextCompat.getColor(requireContext(), R.color.tab_menu_item_text)
                    (views!!.first as TabLayout).setTabTextColors(tabSelected, tabUnselected)

                    val tabBorder = ContextCompat.getDrawable(this.requireContext(), R.drawable.tab_layout_bottom_border)
                    (views!!.first as TabLayout).background = tabBorder
                    val unselectedText = this.requireContext().getColor(R.color.tab_menu_item_text)
                    val selectedText = this.requireContext().getColor(R.color.tab_menu_item_text)
                    (views!!.first as TabLayout).setTabTextColors(unselectedText, selectedText)

                    val infoTab = (views!!.first as TabLayout).newTab()
                    infoTab.tag = "information"
                    infoTab.setText(R.string.station_info)
                    (views!!.first as TabLayout).addTab(infoTab)

                    val accessibilityTab = (views!!.first as TabLayout).newTab()
                    accessibilityTab.setTag("accessibility");
                    accessibilityTab.setText(R.string.accessibility)
                    (views!!.first as TabLayout).addTab(accessibilityTab)

                    val tabLayout = views!!.first as TabLayout
                    val tabPager = views!!.third as ViewPager2
                    // The mediator keeps the selected tab and the pager position in step, and
                    // per-tab configuration comes from the DispatchListener.
                    val mediator = TabLayoutMediator(tabLayout, tabPager, DispatchListener(this, 4))
                    mediator.attach()

                    (views!!.second as MaterialToolbar).setNavigationOnClickListener(ClickHandler(this, 4))

                    val lineRepo = LineRepository.getInstance()
                    // The toolbar title is the station name looked up from stationId, using the
                    // activity as context.
                    val stationNameToPass = lineRepo.getStationName(activity, stationId)
                    (views!!.second as MaterialToolbar).title = stationNameToPass

                    return main
                }
            }
        }
        // Reached only when a lookup above returned null; getResourceName turns the id into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: " + inflated.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        views = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so screen settings are reapplied after returning from other
        // screens.
        AppUtils.applyScreenSettings(activity)
    }

    override fun isNavigable(): Boolean {
        // Always navigates to the hold screen and returns true.
        navigateToMap()
        return true
    }

    override fun navigateToMap() {
        val bundle = arguments
        (activity as HomeActivity).showFragment("StationInfoHoldFragment", bundle, null)
    }

    companion object {
        const val DEFAULT_TYPE: Int = 0
    }
}
