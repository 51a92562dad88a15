/*
 * Serves an in-memory list of locations to Paging in forward-only pages, keyed by the index of
 * each page's first item.
 */
package uk.co.teldera.isubway.search

import androidx.paging.PagingSource
import androidx.paging.PagingState
import uk.co.teldera.isubway.model.SearchableLocation

class ListPagingSource(val items: ArrayList<SearchableLocation>) : PagingSource<Int, SearchableLocation>() {
	override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SearchableLocation> {
		return try {
			val startIndex = params.key ?: 0
			val endIndex = startIndex + params.loadSize

			// The end is clamped to the list size. With 25 items, key 20 and loadSize 10, the page
			// holds items 20 to 24 and nextKey is null because 30 is not below 25.
			val indices = startIndex until minOf(endIndex, items.size)
			val data = if (indices.isEmpty()) {
				emptyList()
			} else {
				items.subList(indices.first, indices.last + 1).toList()
			}

			LoadResult.Page(
				data = data,
				prevKey = null,
				nextKey = if (endIndex < items.size) endIndex else null
			)
		} catch (e: Exception) {
			LoadResult.Error(e)
		}
	}

	override fun getRefreshKey(state: PagingState<Int, SearchableLocation>): Int? {
		// A null refresh key sends a refresh back through load with no key, so it restarts from
		// index 0.
		return null
	}
}
