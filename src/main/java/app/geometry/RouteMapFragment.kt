/*
 * Shows a planned journey on a tiled map. onCreate reads the shared view model's route, picks a
 * map that every stop's station lists in its notes, and stores that map id in destinationCount;
 * selectedMapId and getMapId then read it back. onCreateView loads that map's tiles and calls
 * fitRoute, which builds one animated route overlay with a marker and a step text for each stop.
 * It then adds a separate one-marker overlay per stop. Selecting a step moves the route overlay's
 * index and passes its current segment to an OverlayUpdater.
 */
package app.geometry

import android.os.Bundle
import android.os.Handler
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import app.analytics.Analytics
import app.bridge.TaggedHolder
import app.config.AppConfig
import app.databinding.FragmentRoutemapBinding
import app.map.route.JourneyOverlay
import app.map.route.RouteItem
import app.route2.PositionListener
import app.route2.RouteLeg
import app.route2.RoutePlannerState
import app.selection.MapSelectionHub
import app.ui.DispatchRunnable
import app.viewmodel.SearchViewModel
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.model.datamanager.LineDetails
import uk.co.teldera.isubway.ui.map.MapOverlayView
import uk.co.teldera.isubway.ui.map.TileView
import uk.co.teldera.isubway.utils.AppUtils
import uk.co.teldera.isubway.utils.Utils.TileResolution

/**
 * viewModel is lateinit and is assigned in onCreate, so it must be set before onCreateView reads
 * it. binding exists only after onCreateView, so every method that uses it depends on the view
 * having been created.
 */
class RouteMapFragment : Fragment(), MapViewCallbacks, PositionListener, MapViewListener {

    lateinit var binding: FragmentRoutemapBinding
    lateinit var viewModel: SearchViewModel

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_routemap, container, false)
        // Each required view is looked up directly. A missing one fails at once with a
        // NullPointerException that names its resource id, instead of failing later at first use.
        val tileView: TileView = v.findViewById(R.id.tileView) ?: throw NullPointerException("Missing required view with ID: " + v.getResources()
            .getResourceName(R.id.tileView))
        val routeOverlay: MapOverlayView =
            v.findViewById(R.id.routeOverlay) ?: throw NullPointerException("Missing required view with ID: " + v.getResources()
                .getResourceName(R.id.routeOverlay))
        val root: CoordinatorLayout = v as CoordinatorLayout

        binding =
            FragmentRoutemapBinding(root, tileView, routeOverlay)
        // With no selected route, the fragment unregisters from the selection hub and returns the
        // bare layout, with no tiles or overlays attached.
        return if (viewModel.selectedLocation.value == null) {
            MapSelectionHub.getInstance().unregister(this)
            binding.root //Nothing is selected, don't show map
        } else {
            MapSelectionHub.getInstance().register(this)
            // The overlay is linked to the tile view before tiles are attached and before fitRoute
            // adds its route overlay to it.
            binding.tileView.setOverlay(binding.overlay)

            val ctx = context
            if (ctx != null) {
                val selectedMap = selectedMapId
                AppUtils.logDebug("m", "initialiseMapViews ["+selectedMap+"]")
                // Tiles are configured for the map id chosen in onCreate. fitRoute runs only when
                // a context is available, and it clears the overlay list before adding its own
                // route.
                val tileConfig = TileView.loadConfig(ctx, selectedMap)
                binding.tileView.attach(this, tileConfig)
                fitRoute()
            }

            val layer = viewModel.selectedLocation.value as RoutePlannerState?
            if (layer != null) {
                val pathToFollow = layer.stops as List<RouteLeg>

                val routesToDraw: MutableList<JourneyOverlay> = ArrayList()
                val currentMap = selectedMapId
                val allStations = datasource.LineRepository.getLoadedDataManager()

                // Journey step indexes are 0-based
                // 1st step is start -> station1
                //2nd step station1 -> station2
                //3rd step station2 -> station3
                //4th step station3 -> endstation

                for (i in -1..pathToFollow.size - 1) { // 0 to end station
                    val x: Int
                    val y: Int
                    // i runs from -1 to the last leg, giving one entry per stop. -1 reads the
                    // first leg's origin and each later i reads leg i's destination. For three
                    // legs, i takes -1, 0, 1 and 2, so four overlays are added.
                    val iClamp = i.coerceAtLeast(0)
                    val path = pathToFollow[iClamp]
                    // An endpoint that is not a station is replaced by the other end of the same
                    // leg. A null endpoint on the side being read gives -1, which skips the marker
                    // but still adds an empty overlay.
                    val stationId: Int = if (i < 0) {
                        val from = path.from
                        if (from != null) (if (from.type == SearchableLocation.Type.STATION) from else path.to!!).identifier else -1
                    } else {
                        val to = path.to
                        if (to != null) (if (to.type == SearchableLocation.Type.STATION) to else path.from!!).identifier else -1
                    }

                    val route = JourneyOverlay()
                    route.attach(binding.overlay)

                    if (stationId != -1) {
                        x = allStations.getCoordX(currentMap, stationId)
                        y = allStations.getCoordY(currentMap, stationId)

                        // Both coordinates must be nonzero here, while fitRoute accepts a point
                        // where either one is nonzero. Kinds 1, 3 and 2 mark the start, end and
                        // intermediate stops.
                        if (x != 0 && y != 0) {
                            if (i < 0) {
                                // add start marker
                                route.routeItems.add(createRouteMarker(x, y, 1))
                            } else if (i == pathToFollow.size - 1) {
                                // add end marker
                                route.routeItems.add(createRouteMarker(x, y, 3))
                            } else {
                                // add mid marker
                                route.routeItems.add(createRouteMarker(x, y, 2))
                            }
                        }
                    }
                    routesToDraw.add(route)
                }

                for (toAdd in routesToDraw) {
                    val overlayView = binding.overlay
                    // Each overlay is added while holding the overlay view's monitor, the same
                    // lock fitRoute takes when it adds its route.
                    synchronized(overlayView) {
                        overlayView.overlays.add(toAdd)
                    }
                }
            }
            binding.root
        }
    }

    override fun getCurrent(): MapLayer? = binding.tileView.centre

    override fun bindTo(layer: MapLayer?) {
        // A null layer is ignored. Otherwise the centre is set and postInvalidate schedules a
        // redraw, which also works when called from a thread other than the UI thread.
        layer?.let {
                binding.tileView.setCentre(it)
                binding.tileView.postInvalidate()
            }
    }

    override fun transform(layer: MapLayer): MapLayer? {
        // clampCentre works on the passed layer itself, and that same object is returned.
        binding.tileView.clampCentre(layer)
        return layer
    }

    /**
     * Returns the route's current segment for centring, or null when no marker could be placed.
     */
    fun fitRoute(): MapLayer? {
        //Stop any running route animation
        binding.overlay.stopAnimation()

        var routeOverlay = binding.overlay.routeOverlay

        //restart animation
        if (routeOverlay != null) {
            // If the overlay already holds markers, it is reused as is. Only its animation
            // restarts and its current segment is returned, so nothing is rebuilt.
            val savedItems = routeOverlay.routeItems
            if (savedItems != null && savedItems.size > 0) {
                binding.overlay.startAnimation()
                return routeOverlay.currentSegment
            }
        }

        val currentMap = selectedMapId
        val allStations = datasource.LineRepository.getLoadedDataManager()
        val layer = viewModel.selectedLocation.value as RoutePlannerState?
        var route = JourneyOverlay()
        route.attach(binding.overlay)

        if (layer != null) {
            val pathToFollow = layer.stops as List<RouteLeg>

            for (i in -1..pathToFollow.size - 1) {// 0 to end station
                // Any exception, such as a null endpoint reached through !!, ends the loop and
                // keeps the markers built so far.
                try {
                    val iClamp = i.coerceAtLeast(0)
                    val path = pathToFollow[iClamp]
                    var x: Int
                    var y: Int
                    var stationId: Int = if (i < 0) {
                        (if (path.from!!.type == SearchableLocation.Type.STATION) path.from!! else path.to!!).identifier
                    } else {
                        (if (path.to!!.type == SearchableLocation.Type.STATION) path.to!! else path.from!!).identifier
                    }

                    x = allStations.getCoordX(currentMap, stationId)
                    y = allStations.getCoordY(currentMap, stationId)

                    // This is the fallback when the id is negative or the point is at 0,0. The
                    // start stop (i = -1) retries with the first leg's origin, a later stop
                    // retries with the previous leg's destination, and i = 0 keeps its id. The
                    // coordinates are then read again. The i < size - 1 test holds for i = -1
                    // whenever there is at least one leg.
                    if (stationId < 0 || (x == 0 && y == 0)) {
                        if (i < 0 && i < pathToFollow.size - 1) {
                            stationId = pathToFollow.first().from!!.identifier
                        } else if (i > 0) {
                            stationId = pathToFollow.get(i - 1).to!!.identifier
                        }
                        x = allStations.getCoordX(currentMap, stationId)
                        y = allStations.getCoordY(currentMap, stationId)
                    }

                    // Markers built here use kind -1 and need only one nonzero coordinate.
                    if (stationId >= 0 && (x != 0 || y != 0)) {
                        route.routeItems.add(createRouteMarker(x, y, -1))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    break
                }
            }

            // Build the text for each stop into route object
            val activity = activity
            val texts = ArrayList<Spanned?>()
            // Steps 0 through size inclusive give one text per stop, matching the markers. For
            // example, three legs give four texts.
            for (step in 0..pathToFollow.size) {
                texts.add(JourneyOverlay.buildStepText(activity, step, layer))
            }
            route.stops = texts
        }

        // All existing overlays are dropped first, so after this call the only overlay left from
        // fitRoute is this route.
        binding.overlay.clearOverlays()

        var centre: MapLayer? = null
        if (route.routeItems != null && route.routeItems.size != 0) {

            val overlayView = binding.overlay
            synchronized(overlayView) {
                overlayView.overlays.add(route)
            }

            //Check is high resolution screen
            val tileResolution = AppUtils.selectTileResolution(resources, AppConfig.getInstance().getResolution(context, selectedMapId))
            // Pinch zoom is set to 1.05 for XXHIGH tiles and to 2.15 for any other resolution.
            if (tileResolution === TileResolution.XXHIGH) {
                binding.tileView.setPinchZoom(1.05f)
            } else {
                binding.tileView.setPinchZoom(2.15f)
            }

            centre = route.currentSegment
        }

        // The animation restarts even when no markers were added, and centre stays null in that
        // case.
        binding.overlay.startAnimation()
        return centre
    }

    /**The id of the map to show
     *
     * @return int for the map to show*/
    val selectedMapId: Int
        get() {
            // destinationCount holds the map id chosen in onCreate. The cast requires that value
            // to have been set.
            val id = viewModel.destinationCount.value as Int
            return id
        }

    /**For the provided x,y station location create a position marker*/
    fun createRouteMarker(x: Int, y: Int, type: Int): RouteItem {
        // Coordinates are scaled once, and the scaled values go into both the marker and its
        // MapLayer, which is tied to the tile view's current zoom level.
        val seX = scaleForResolution(x)
        val seY = scaleForResolution(y)
        val mapLayer = MapLayer(seX, seY, binding.tileView.zoomLevel)
        val positionMarker = RouteItem()
        positionMarker.kind = type
        positionMarker.path = mapLayer
        positionMarker.x = seX
        positionMarker.y = seY
        return positionMarker
    }

    fun scaleForResolution(value: Int): Int {
        var value = value
        val resolution = AppUtils.selectTileResolution(resources, binding.tileView.config)
        // XHIGH multiplies by 3 and then divides by 2 in integer arithmetic, so 101 becomes 151.
        // XXHIGH doubles, so 101 becomes 202. Any other resolution returns the value unchanged.
        if (resolution === TileResolution.XHIGH) {
            value = value * 3 / 2
        } else if (resolution === TileResolution.XXHIGH) {
            value *= 2
        }
        return value
    }

    override fun onGestureStart() {}

    override fun onTap(x: Int, y: Int, zoom: Int) {
        //Not in use
    }

    override fun onGestureEnd() {}

    override fun onItemSelected(position: Int) {
        //Move the journey overlay to the selected step
        for (i in binding.overlay.overlays.indices) {
            val isJourney = binding.overlay.overlays.get(i)
            if (isJourney is JourneyOverlay) {
                val overlay = isJourney as JourneyOverlay
                overlay.index = position
                overlay.overlayView.invalidate()
                break
            }
        }

        //Load the current segment of the route
        val routeOverlay = binding.overlay.routeOverlay
        if (routeOverlay != null && activity != null) {
            try {
                // The OverlayUpdater is created on first use and kept in routeLoader for later
                // selections. Exceptions from updating are printed and not rethrown.
                if (routeLoader == null) {
                    routeLoader = OverlayUpdater()
                }
                routeLoader!!.update(this, routeOverlay.currentSegment)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Share the view model with the activity
        viewModel =
            TaggedHolder(getActivity() as ViewModelStoreOwner).createViewModelKey(SearchViewModel::class.java)

        val layer = viewModel.selectedLocation.value as RoutePlannerState?
        if (layer != null) {
            val pathToFollow = layer.stops as List<RouteLeg>

            val stops: MutableList<LineDetails?> = ArrayList()
            // This is the same walk from -1 to the last leg as in onCreateView. Each resolved
            // station is added whatever its position, and stops whose id is -1 or is unknown to
            // the data manager are left out.
            for (i in -1..pathToFollow.size - 1) {// 0 to end station
                val iClamp = i.coerceAtLeast(0)
                val path = pathToFollow[iClamp]
                var stationId: Int = -1
                if (i < 0) {
                    val from = path.from
                    if (from != null) {
                        stationId =
                            (if (from.type == SearchableLocation.Type.STATION) from else path.to!!).identifier
                    }
                } else {
                    val to = path.to
                    if (to != null) {
                        stationId =
                            (if (to.type == SearchableLocation.Type.STATION) to else path.from!!).identifier
                    }
                }
                if (stationId != -1) {
                    val line = datasource.LineRepository.getDataManager().getStation(stationId)
                    if (line != null) {
                        if (i < 0) {
                            // add start marker
                            stops.add(line)
                        } else if (i == pathToFollow.size - 1) {
                            // add end marker
                            stops.add(line)
                        } else {
                            // add mid marker
                            stops.add(line)
                        }
                    }
                }
            }

            //Explode station map data into list of map types
            val usedMaps: MutableList<List<String>> = ArrayList() //The maps traveled on
            for (next in stops) {
                // A station's notes are split on commas into the names of the maps it appears on.
                // A station with null notes adds no list.
                val notes = next?.notes
                val split = notes?.split(",")
                if (split != null) {
                    usedMaps.add(split)
                }
            }

            var mapToUse: String? = ""
            AppUtils.logDebug("routeCalc", "mapToUse ["+usedMaps+"]")

            //Find overlap of maps across the lists
            val commonMaps = usedMaps.filter { it.isNotEmpty() && !it.first().isNullOrBlank() }
                .reduceOrNull { acc, list -> (acc intersect list.toSet()).toList() } ?: emptyList()

            AppUtils.logDebug("routeCalc", "commonMaps ["+commonMaps+"]")

            // Get the first map from the common list
            if (commonMaps.isNotEmpty()) {
                mapToUse = commonMaps.first()
            }

            AppUtils.logDebug("routeCalc", "mapToUse ["+mapToUse+"]")

            if (!mapToUse.isNullOrEmpty()) {
                val requestedMap = mapToUse.lowercase()
                // The name is matched case-insensitively against the configured maps. If nothing
                // matches, mapToUse becomes null and that null is passed to getMapId.
                val selectedMap = AppConfig.getInstance().mapConfigs.find { mapConfig ->
                    mapConfig.id.lowercase() == requestedMap
                }
                mapToUse = selectedMap?.id?.lowercase()
                AppUtils.logDebug("routeCalc", "use map [" + mapToUse+"]")
                viewModel.destinationCount.value = AppConfig.getInstance().getMapId(mapToUse)
            } else if (mapToUse.isNullOrEmpty() && (viewModel.originLoading.value == true)) {
                AppUtils.logDebug("routeCalc", "use night map - user selection")
                viewModel.destinationCount.value = 1
            } else if (mapToUse.isNullOrEmpty() && (viewModel.destinationLoading.value == true)) {
                viewModel.destinationCount.value = 2
            } else {
                AppUtils.logDebug("routeCalc", "use map default")
                viewModel.destinationCount.value = 0
            }
        }
    }

    /**
     * Created on first use by onItemSelected and reused for later selections.
     */
    var routeLoader: OverlayUpdater? = null

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "MapRoute")

        // The Handler is bound to the current thread's looper, so the posted runnable runs after
        // onResume returns.
        Handler().post(DispatchRunnable(this, 7))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val routeOverlay = binding.overlay.routeOverlay
        if (routeOverlay != null) {
            // The route overlay's current step index is saved under current_route_step only when
            // an overlay exists.
            outState.putInt("current_route_step", routeOverlay.index)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        TaggedHolder.getInstance()
    }

    override fun onStop() {
        super.onStop()
        // The route animation stops while the fragment is not visible. fitRoute starts it again.
        binding.overlay.stopAnimation()
    }

    /**
     * Returns 0 when no route is selected or no map id has been chosen yet. Otherwise it returns
     * the id that onCreate stored.
     */
    override fun getMapId(): Int =
        if (viewModel.selectedLocation.value != null && viewModel.destinationCount.value != null) {
            AppUtils.logDebug("m","initialiseMapViews calc ["+viewModel.destinationCount.value!!+"]")
            viewModel.destinationCount.value as Int
        } else {
            AppUtils.logDebug("m", "initialiseMapViews default 0")
            0
        }

    companion object {
        const val DEFAULT_MAP_INDEX: Int = 0
    }
}
