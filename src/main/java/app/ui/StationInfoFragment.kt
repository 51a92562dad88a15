/*
 * Shows details for one station: the lines serving it, its name row, a travel guide info card and
 * a list of accessibility statuses. onCreate reads the station id and the shared view models
 * before onCreateView builds the binding by hand from the inflated layout. refreshContent fills
 * the lines list and station row from LineRepository on creation and on every resume.
 * Accessibility rows come from JSON, either the query held by QueryViewModel or a network response
 * delivered through ResponseListener, and the card shows only once it has rows. The binding exists
 * only between onCreateView and onDestroyView.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.Analytics
import app.network.ApiRequest
import app.network.ResponseListener
import app.bridge.TaggedHolder
import app.config.AppConfig
import app.route2.ClickDispatcher
import app.viewmodel.ProgressViewModel
import app.viewmodel.QueryViewModel
import app.viewmodel.StatusViewModel
import bindings.CardBinding
import bindings.LinkedLinesBinding
import datasource.LineRepository
import de.pellatec.truth.D_2
import app.remoteconfig.RemoteConfig
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.datamanager.Line
import uk.co.teldera.isubway.ui.HomeActivity
import uk.co.teldera.isubway.utils.AppUtils
import views.ViewBundle
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.divider.MaterialDivider
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StationInfoFragment : BaseFragment(), ResponseListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; refreshContent and showAccessibilityStatus
     * dereference it with !!, so they throw if called while no view exists, whereas the network
     * callbacks use ?. and skip the work.
     */
    var binding: AppConfig? = null
    lateinit var mapViewModel: ProgressViewModel
    var stationViewModel: QueryViewModel? = null
    /**
     * Stays 0 when there are no arguments or no "station-id" key, since Bundle.getInt returns 0
     * for a missing key; every LineRepository station lookup uses it.
     */
    var stationId: Int = 0
    /**
     * Filled from the "linkURL" field of the remote config menu item; keeps its previous value if
     * that JSON fails to parse.
     */
    var linkUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both view models are created from the host activity, unlike StatusViewModel in
        // onCreateView, which is created from the fragment itself.
        mapViewModel = TaggedHolder(requireActivity()).createViewModelKey(ProgressViewModel::class.java)
        stationViewModel = TaggedHolder(requireActivity()).createViewModelKey(QueryViewModel::class.java)

        arguments?.let {
            // Read before super.onCreate, so stationId is set before any view is built.
            stationId = it.getInt("station-id")
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Looks up each required child by id, throws through missingView when one is absent, groups
     * the children into CardBinding, LinkedLinesBinding and ViewBundle, and stores the result in
     * binding before anything reads it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131558535, container, false)

        // Reports a required child view that is absent from the inflated layout
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        val accessibilityRoot = Analytics.findChildViewById(2131363100, view) ?: missingView(view, 2131363100)
        val accessibilityList = Analytics.findChildViewById(2131361859, accessibilityRoot) as LinearLayout?
            ?: missingView(accessibilityRoot, 2131361859)
        val accessibilityCard = CardBinding(accessibilityRoot as MaterialCardView, 16, accessibilityList, false)

        val bundleRoot = Analytics.findChildViewById(2131363103, view) ?: missingView(view, 2131363103)
        val stationRow = D_2.c(Analytics.findChildViewById(2131362346, bundleRoot) ?: missingView(bundleRoot, 2131362346))
        val linesRoot = Analytics.findChildViewById(2131362592, bundleRoot) ?: missingView(bundleRoot, 2131362592)
        val linesIcon = Analytics.findChildViewById(2131362519, linesRoot) as ImageView?
            ?: missingView(linesRoot, 2131362519)
        // The result is discarded; the lookup only enforces that this child exists.
        Analytics.findChildViewById(2131362520, linesRoot) as TextView? ?: missingView(linesRoot, 2131362520)
        val linesList = Analytics.findChildViewById(2131362593, linesRoot) as LinearLayout?
            ?: missingView(linesRoot, 2131362593)
        // Same as above: a presence check only.
        Analytics.findChildViewById(2131362594, linesRoot) as LinearLayout? ?: missingView(linesRoot, 2131362594)
        val linesContent = LinkedLinesBinding(linesRoot as RelativeLayout, linesIcon, linesList)
        val footerRow = D_2.c(Analytics.findChildViewById(2131362705, bundleRoot) ?: missingView(bundleRoot, 2131362705))
        val detailRow = D_2.c(Analytics.findChildViewById(2131362727, bundleRoot) ?: missingView(bundleRoot, 2131362727))
        val iconText = Analytics.findChildViewById(2131363252, bundleRoot) as TextView?
            ?: missingView(bundleRoot, 2131363252)
        val layoutRow = D_2.c(Analytics.findChildViewById(2131363253, bundleRoot) ?: missingView(bundleRoot, 2131363253))
        val textRow = D_2.c(Analytics.findChildViewById(2131363344, bundleRoot) ?: missingView(bundleRoot, 2131363344))
        // Only a type check; it throws ClassCastException if the card root is some other view
        // type.
        bundleRoot as MaterialCardView
        val bundle = ViewBundle(stationRow, linesContent, footerRow, detailRow, iconText, layoutRow, textRow)

        val infoRoot = Analytics.findChildViewById(2131363299, view) ?: missingView(view, 2131363299)
        Analytics.findChildViewById(2131363298, infoRoot) as ImageView? ?: missingView(infoRoot, 2131363298)
        val infoText = Analytics.findChildViewById(2131363300, infoRoot) as TextView?
            ?: missingView(infoRoot, 2131363300)
        val infoCard = CardBinding(infoRoot as MaterialCardView, 17, infoText, false)

        val root = view as LinearLayout
        binding = AppConfig(root, accessibilityCard, bundle, infoCard, 16)

        val statusViewModel = TaggedHolder(this).createViewModelKey(StatusViewModel::class.java)
        // When retryCount has no value yet, the root keeps its layout padding.
        val top = statusViewModel.retryCount.value?.toInt()
        if (top != null) {
            root.setPadding(root.paddingStart, top, root.paddingEnd, root.paddingBottom)
        }
        ((binding!!.infoCard as CardBinding).content as TextView).text = getString(R.string.content_cta_info_body, requireContext().getString(R.string.name_transport_txt), getString(R.string.travel_guide))
        val arguments = arguments
        // Parsed here only for linkUrl; the same key is fetched again below to decide whether the
        // info card is shown.
        val mPromptRoot = RemoteConfig.instance().values.getString("travel_guide_menu_item")
        try {
            // optString yields an empty string when the key is absent; a JSONException is printed
            // and otherwise ignored.
            linkUrl = JSONObject(mPromptRoot).optString("linkURL")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Without arguments, the info card stays visible with plain text and no clickable span.
        if (arguments != null) {

            val remoteConfig: RemoteConfig = RemoteConfig.instance()
            val jsonMenuValue = remoteConfig.values.getString("travel_guide_menu_item")
            // The length rule rejects very short values: "{}" has length 2 and hides the card,
            // while {"a":1} has length 7 and passes.
            if (jsonMenuValue != null && jsonMenuValue.length > 2) {
                // Stored in the fragment's own arguments bundle, which is then handed to
                // ClickDispatcher, so the click handler receives both station-id and this JSON.
                arguments.putString("json", jsonMenuValue)
                // Makes the travel guide text inside the body string clickable, with
                // ClickDispatcher handling the tap.
                AppUtils.setClickableSpans((binding!!.infoCard as CardBinding).content as TextView,
                    Pair(getString(R.string.travel_guide), ClickDispatcher(10, this, arguments)))
            } else {
                ((binding!!.infoCard as CardBinding).card as MaterialCardView).visibility = View.GONE
            }
        }
        // refreshContent runs before any accessibility rows are added, so the accessibility card
        // shows from onResume's refreshContent on.
        refreshContent()
        val currentJson = stationViewModel?.query?.value

        // Only the empty string is skipped; a null query still reaches showAccessibilityStatus,
        // which then adds no rows.
        if(currentJson != "") {
            showAccessibilityStatus(stationViewModel?.query?.value)
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep views alive after they are
        // destroyed.
        binding = null
    }

    override fun onResume() {
        super.onResumeWithFlag(true)
        Analytics.logScreen(this, "Station - Information Screen")
        // Runs on every resume; the lines list is cleared first, so repeated calls do not stack
        // duplicate rows.
        refreshContent()
    }

    /**
     * Follows msptl_response, then server_response, then accessibility_status, and appends one
     * inflated row per array element to the accessibility card's list. It does not change the
     * card's visibility; onSuccess and refreshContent do that from the row count.
     */
    fun showAccessibilityStatus(json: String?) {
        var adaStatuses: JSONArray? = null
        try {
            if (json != null) {
                adaStatuses = JSONObject(json).optJSONObject("msptl_response")?.optJSONObject("server_response")?.
                optJSONArray("accessibility_status")
                // An empty array is treated the same as a missing one.
                if (adaStatuses == null || adaStatuses.length() <= 0) {
                    adaStatuses = null
                }
            }
        } catch (e: Exception) {
            // Malformed JSON is printed and produces no rows.
            e.printStackTrace()
            adaStatuses = null
        }

        try {
            if (adaStatuses != null) {
                for (i in 0 until adaStatuses.length()) {
                    val adaItem = adaStatuses.getJSONObject(i)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )

                    // If the fragment has no context, casting null to LayoutInflater throws, the
                    // outer catch takes it, and no further rows are added.
                    val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                    // Inflated without a parent, so the layout params are set by hand on the next
                    // line.
                    val view = inflater.inflate(R.layout.ada_element_layout, null)
                    view.layoutParams = params

                    val adaIcon = view.findViewById<ImageView>(R.id.linkedIcon)
                    val adaText = view.findViewById<TextView>(R.id.adaTxt)
                    val linesLayout = view.findViewById<FlexboxLayout>(R.id.linesLayout)
                    val separator = view.findViewById<MaterialDivider>(R.id.separator)

                    // An "ada" value of 0 or 1 sets both text and icon; any other value sets only
                    // the icon. A missing "ada" key makes getInt throw, which ends the whole loop.
                    if (adaItem.getInt("ada") == 0) {
                        adaText.text = getString(R.string.generic_ada_not_active)
                        adaIcon.setImageDrawable(ContextCompat.getDrawable((activity as HomeActivity), R.drawable.ic_faq_unknown_)
                        )
                    } else if (adaItem.getInt("ada") == 1) {
                        adaText.text = getString(R.string.generic_ada_active)
                        adaIcon.setImageDrawable(ContextCompat.getDrawable((activity as HomeActivity), R.drawable.baseline_passkey_24)
                        )
                    } else {
                        adaIcon.setImageDrawable(ContextCompat.getDrawable((activity as HomeActivity), R.drawable.ic_outline_dnd_forwardslash_24)
                        )
                    }
                    // When notes are present they replace the status text, whatever the ada value.
                    if (adaItem.has("ada_notes")) {
                        adaText.text = adaItem.optString("ada_notes")
                    }

                    // The last row hides its separator; with 3 items, only the row at i = 2 does.
                    if (i == adaStatuses.length() - 1) {
                        separator.visibility = View.GONE
                    }


                    // getJSONArray throws when "services" is missing, so this row is never added
                    // and later rows are skipped.
                    val lines: JSONArray = adaItem.getJSONArray("services")
                    if (lines.length() > 0) {
                        val servicesArray: ArrayList<String> = ArrayList()
                        for (j in 0 until lines.length()) {
                            val serviceName = lines.getString(j)
                            servicesArray.add(serviceName)
                        }

                        // The ordering of the badges comes from AppUtils.sortLineIds.
                        val orderedAdaServices = AppUtils.sortLineIds(servicesArray)

                        val size = orderedAdaServices.size

                        for (k in 0 until size) {
                            val layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            // setMargins takes pixels: 12 px above and 12 px to the right of each
                            // badge.
                            layoutParams.setMargins(0, 12, 12, 0)
                            val adaServiceGroup = orderedAdaServices[k]
                            val imageView = ImageView(requireContext())
                            // Throws when no map id is set, and the outer catch then stops all
                            // remaining rows.
                            mapViewModel.mapId.value!!.toInt()
                            // Each service id is turned into a string and resolved with
                            // LineRepository.findLine before its bitmap is drawn.
                            imageView.setImageBitmap(AppUtils.getLineBitmap(requireContext(), LineRepository.getInstance().findLine(adaServiceGroup.toString())))
                            imageView.layoutParams = layoutParams
                            linesLayout.addView(imageView)
                        }
                    }
                    ((binding!!.accessibilityCard as CardBinding).content as LinearLayout).addView(view)
                }
            }
        } catch (e: Exception) {
            // Rows added before the failure stay in the card.
            e.printStackTrace()
        }

    }

    /**
     * Sets the lines icon, rebuilds the linked lines list, sets the accessibility card's
     * visibility from its row count, hides five rows of the bundle, and then fills or hides the
     * station row.
     */
    fun refreshContent() {
        val linkedIcon = ((binding!!.bundle as ViewBundle).content as LinkedLinesBinding).icon as ImageView
        linkedIcon.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_geo_pin)
        )

        // Fails when no map has been selected yet
        mapViewModel.mapId.value!!.toInt()
        // The list may repeat a lineId; the added set below keeps only the first occurrence.
        val stationLines = LineRepository.getInstance().linesForStation(stationId)
        // With no lines for the station, the whole linked lines container is hidden.
        if (stationLines.size != 0) {
            (((binding!!.bundle as ViewBundle).content as LinkedLinesBinding).list as LinearLayout).removeAllViews()
            // For example, lines with ids 4, 4 and 7 produce two rows: 4 and 7.
            val added: MutableSet<Int> = HashSet()
            for (line: Line in stationLines) {
                if (added.contains(line.lineId)) continue
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                val view = inflater.inflate(R.layout.station_linked_service_layout, null)
                // 8 px above and below each line row.
                params.setMargins(0, 8, 0, 8)

                view.layoutParams = params
                val listLineText = view.findViewById<TextView>(R.id.lineTXT)
                val listIcon = view.findViewById<ImageView>(R.id.lineIMG)
                val lineTick = view.findViewById<View>(R.id.tick)
                // The AppUtils helpers set the name, the icon and the tick's visibility for each
                // line.
                AppUtils.setLineName(listLineText, line)
                AppUtils.setLineIcon(listIcon, line)
                AppUtils.setLineVisibility(lineTick, line)

                (((binding!!.bundle as ViewBundle).content as LinkedLinesBinding).list as LinearLayout).addView(view)

                added.add(line.lineId)
            }
        } else {
            (((binding!!.bundle as ViewBundle).content as LinkedLinesBinding).container as RelativeLayout).visibility = View.GONE
        }

        // The accessibility card shows once showAccessibilityStatus has added its rows.
        ((binding!!.accessibilityCard as CardBinding).card as MaterialCardView).visibility =
            if (((binding!!.accessibilityCard as CardBinding).content as LinearLayout).childCount > 0) View.VISIBLE else View.GONE

        (((binding!!.bundle as ViewBundle).text as D_2).a as RelativeLayout).visibility = View.GONE
        (((binding!!.bundle as ViewBundle).layout as D_2).a as RelativeLayout).visibility = View.GONE
        ((binding!!.bundle as ViewBundle).icon as TextView).visibility = View.GONE
        (((binding!!.bundle as ViewBundle).footer as D_2).a as RelativeLayout).visibility = View.GONE
        (((binding!!.bundle as ViewBundle).detail as D_2).a as RelativeLayout).visibility = View.GONE

        // The station row is filled only when the station's name is neither null nor empty; in
        // every other case it is hidden below.
        mapViewModel.mapId.value!!.toInt()
        if (LineRepository.getInstance() != null) {
            mapViewModel.mapId.value!!.toInt()
            if (LineRepository.getInstance().stationById(stationId).name != null) {
                mapViewModel.mapId.value!!.toInt()
                if (LineRepository.getInstance().stationById(stationId).name != "") {
                    (((binding!!.bundle as ViewBundle).root as D_2).c as ImageView).setImageDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_station_bundle_mode)
                    )

                    (((binding!!.bundle as ViewBundle).root as D_2).d as TextView).text =
                        getString(R.string.travel_guide_loc_prompt)

                    val stationNameText = ((binding!!.bundle as ViewBundle).root as D_2).b as TextView
                    mapViewModel.mapId.value!!.toInt()
                    stationNameText.text =
                        LineRepository.getInstance().stationById(stationId).name.toString()
                    // Returning here skips the hide statement that follows, so the filled station
                    // row stays visible.
                    return
                }
            }
            (((binding!!.bundle as ViewBundle).root as D_2).a as RelativeLayout).visibility = View.GONE
        }
    }

    /**
     * Rows are appended, and then the card's visibility is recomputed here, because refreshContent
     * will not run again until the next resume.
     */
    override fun onSuccess(request: ApiRequest, response: String) {
        showAccessibilityStatus(response)
        binding?.let {
            ((it.accessibilityCard as CardBinding).card as MaterialCardView).visibility =
                if (((it.accessibilityCard as CardBinding).content as LinearLayout).childCount > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Hides the card even if earlier rows were already added to it.
     */
    override fun onFailure(request: ApiRequest, error: Exception) {
        binding?.let {
            ((it.accessibilityCard as CardBinding).card as MaterialCardView).visibility = View.GONE
        }
    }
}
