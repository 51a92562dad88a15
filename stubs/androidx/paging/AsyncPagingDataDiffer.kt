// Stand-in for AsyncPagingDataDiffer of androidx paging-runtime (not served): it presents
// PagingData through paging-common's PagingDataPresenter and tells a RecyclerView's
// ListUpdateCallback which rows came, went or changed.
package androidx.paging

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AsyncPagingDataDiffer<T : Any>(
    private val diffCallback: DiffUtil.ItemCallback<T>,
    private val updateCallback: ListUpdateCallback,
    mainDispatcher: CoroutineDispatcher,
    @Suppress("UNUSED_PARAMETER") workerDispatcher: CoroutineDispatcher
) {
    private var submitJob: Job? = null

    private val presenter = object : PagingDataPresenter<T>(mainDispatcher) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {
            when (event) {
                is PagingDataEvent.Refresh -> refresh(event.previousList, event.newList)
                is PagingDataEvent.Prepend -> replace(0, event.oldPlaceholdersBefore, event.newPlaceholdersBefore + event.inserted.size)
                is PagingDataEvent.Append -> replace(event.startIndex, event.oldPlaceholdersAfter, event.inserted.size + event.newPlaceholdersAfter)
                is PagingDataEvent.DropPrepend -> replace(0, event.oldPlaceholdersBefore + event.dropCount, event.newPlaceholdersBefore)
                is PagingDataEvent.DropAppend -> replace(event.startIndex, event.dropCount + event.oldPlaceholdersAfter, event.newPlaceholdersAfter)
            }
        }
    }

    val itemCount: Int
        get() = presenter.size

    /** The item at index (null for a placeholder); reading it lets the pager load further. */
    fun getItem(index: Int): T? = presenter[index]

    /** Shows pagingData from now on, in place of what an earlier call gave. */
    fun submitData(lifecycle: Lifecycle, pagingData: PagingData<T>) {
        submitJob?.cancel()
        submitJob = lifecycle.coroutineScope.launch { presenter.collectFrom(pagingData) }
    }

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) {
        presenter.addLoadStateListener(listener)
    }

    // A block of oldCount rows at start became newCount rows: the overlap changed, the rest came or went.
    private fun replace(start: Int, oldCount: Int, newCount: Int) {
        val common = minOf(oldCount, newCount)
        if (common > 0) updateCallback.onChanged(start, common, null)
        if (newCount > oldCount) updateCallback.onInserted(start + common, newCount - oldCount)
        if (oldCount > newCount) updateCallback.onRemoved(start + common, oldCount - newCount)
    }

    private fun refresh(previous: PlaceholderPaddedList<T>, next: PlaceholderPaddedList<T>) {
        // This stub diffs on the dispatcher that presents the event and ignores workerDispatcher,
        // unlike the paging library, which computes this diff on workerDispatcher.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = previous.size
            override fun getNewListSize() = next.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                compare(itemAt(previous, oldPosition), itemAt(next, newPosition), diffCallback::areItemsTheSame)
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                compare(itemAt(previous, oldPosition), itemAt(next, newPosition), diffCallback::areContentsTheSame)
        }).dispatchUpdatesTo(updateCallback)
    }

    private fun itemAt(list: PlaceholderPaddedList<T>, position: Int): T? {
        val index = position - list.placeholdersBefore
        return if (index in 0 until list.dataCount) list.getItem(index) else null
    }

    private fun compare(a: T?, b: T?, same: (T, T) -> Boolean) =
        if (a == null || b == null) a == null && b == null else same(a, b)
}
