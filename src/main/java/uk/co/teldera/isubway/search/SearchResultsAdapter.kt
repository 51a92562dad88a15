/*
 * Shows paged location search results in a RecyclerView. The items live in an
 * AsyncPagingDataDiffer, which diffs on a background dispatcher and reports changes back to this
 * adapter through AdapterListUpdateCallback. getItemCount and getItem read from the differ, and
 * onBindViewHolder fills each row through SearchResultsAdapter2 and attaches a ClickDispatcher.
 * State restoration starts out blocked and is opened once the first items are inserted or a
 * refresh finishes, unless a caller has already set a policy through the overridden setter.
 */
package uk.co.teldera.isubway.search

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.LightingColorFilter
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.LoadState
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.route2.ClickDispatcher
import kotlinx.coroutines.Dispatchers
import uk.co.teldera.isubway.R
import uk.co.teldera.isubway.model.SearchableLocation
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager
import uk.co.teldera.isubway.ui.SearchFragment

/**
 * RecyclerViewAdapter to use for showing location search results.
 */
class SearchResultsAdapter(
    val context: Context,
    val dataManager: SubwayDataManager,
    val itemListener: SearchFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Becomes true on any call to the overridden setStateRestorationPolicy, and from then on the
     * automatic switch to ALLOW is skipped.
     */
    var policyChanged = false

    /** The fragment that a picked row is handed to (ClickDispatcher 19). */
    val listener: SearchFragment
        get() = itemListener

    val differ = AsyncPagingDataDiffer(
        diffCallback = LOCATION_COMPARATOR,
        updateCallback = AdapterListUpdateCallback(this),
        mainDispatcher = Dispatchers.Main,
        workerDispatcher = Dispatchers.Default
    ).apply {
        // This goes through the superclass setter directly, so policyChanged stays false and the
        // later automatic switch to ALLOW remains possible.
        super.setStateRestorationPolicy(StateRestorationPolicy.PREVENT)
        // Allow state restoration once the first items arrive
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                allowStateRestoration()
                // The observer removes itself after the first insertion, so it acts only once.
                unregisterAdapterDataObserver(this)
            }
        })
        // This covers an empty result. A refresh that finishes with no items inserts nothing, so
        // the observer alone would never lift PREVENT.
        addLoadStateListener { loadStates ->
            if (loadStates.source.refresh is LoadState.NotLoading) {
                allowStateRestoration()
            }
        }
    }

    private val bandColour: Int = ContextCompat.getColor(context, R.color.black)
    private val bandColourEnd: Int = ContextCompat.getColor(context, R.color.black)
    private val filter: ColorFilter = LightingColorFilter(bandColour, bandColourEnd)

    // Only switches the policy if none was set explicitly
    private fun allowStateRestoration() {
        // For example, after a caller sets PREVENT itself, policyChanged is true and a finished
        // refresh leaves the policy at PREVENT.
        if (!policyChanged && stateRestorationPolicy == StateRestorationPolicy.PREVENT) {
            stateRestorationPolicy = StateRestorationPolicy.ALLOW
        }
    }

    fun getItem(position: Int): SearchableLocation? {
        return differ.getItem(position)
    }

    override fun getItemCount(): Int {
        return differ.itemCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates a LocationViewHolder,
        // whatever the view type.
        val vh = holder as LocationViewHolder
        val stationSearchable = getItem(position)
        // A null item leaves the row unbound and gives it no new click listener.
        if (stationSearchable != null) {
            // The context must be a FragmentActivity, or this cast throws.
            SearchResultsAdapter2.bindRow(stationSearchable, vh, context as FragmentActivity, "", dataManager)
            vh.itemView.setOnClickListener(ClickDispatcher(19, this, vh))
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.list_item_location,
            parent,
            false
        )
        return LocationViewHolder(view)
    }

    /**
     * Calling this always throws, so stable ids can never be turned on for this adapter.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        throw UnsupportedOperationException("Stable ids are unsupported on PagingDataAdapter.")
    }

    /**
     * Outside callers set policyChanged here. The initial PREVENT bypasses this method, so that
     * setting does not count as an explicit choice.
     */
    override fun setStateRestorationPolicy(strategy: StateRestorationPolicy) {
        policyChanged = true
        super.setStateRestorationPolicy(strategy)
    }

    companion object {
        private val LOCATION_COMPARATOR = object : DiffUtil.ItemCallback<SearchableLocation>() {
            override fun areItemsTheSame(oldItem: SearchableLocation, newItem: SearchableLocation): Boolean {
                // Items match only when they are equal. An edited location is therefore treated as
                // a removal plus an insertion, and areContentsTheSame is reached only for equal
                // pairs.
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: SearchableLocation, newItem: SearchableLocation): Boolean {
                return oldItem == newItem
            }
        }
    }
}
