/*
 * Subclasses supply loadMoreItems and isInLastPage, and onScrolled checks both on every scroll
 * event.
 */
package inst.savestoryig.userfeed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls loadMoreItems when the list is scrolled to its end, once for each length the list reaches,
 * so a page is asked for once; nothing is asked once the last page is in.
 */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    /**
     * Holds the item count at the last request; -1 means none has been made yet, so the first time
     * the end is reached always asks.
     */
    private var askedAtCount = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val itemCount = layoutManager.itemCount
        if (isInLastPage || itemCount == 0 || itemCount == askedAtCount) return
        // Asks when the last item is visible: with 20 items, position 19 triggers a request, and
        // askedAtCount 20 then blocks repeats until the count grows.
        if (layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            askedAtCount = itemCount
            loadMoreItems()
        }
    }

    protected abstract fun loadMoreItems()

    abstract val totalPageCount: Int

    abstract val isInLastPage: Boolean
}
