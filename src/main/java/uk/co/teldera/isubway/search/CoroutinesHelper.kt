/*
 * Starts a coroutine in the given lifecycle scope that hands every PagingData emitted by the pager
 * flow to the adapter's AsyncPagingDataDiffer.
 */
package uk.co.teldera.isubway.search

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import uk.co.teldera.isubway.model.SearchableLocation

fun collectLatestPagingData(
    scope: LifecycleCoroutineScope,
    lifecycle: Lifecycle,
    pagerFlow: Flow<PagingData<SearchableLocation>>,
    adapter: SearchResultsAdapter
) {
    scope.launch {
        pagerFlow.collectLatest {
            // Each new PagingData replaces the previous one in the differ, which stops presenting
            // it once the given lifecycle is destroyed.
            adapter.differ.submitData(lifecycle, it)
        }
    }
}
