/*
 * Shows search results delivered by a presenter it creates with a page size of 30, and forwards
 * the search text and scroll position to it. The fragment is retained across configuration
 * changes, so the presenter and adapter live from onCreate to onDestroy, while viewCreated and
 * viewDestroyed bracket each rebuilt view. The presenter answers through submitResults, which
 * replaces the adapter's items. The whole view stays hidden while the search text is empty.
 */
package ru.meldator.vipnetcomm.globalsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.databinding.FragmentGlobalSearchBinding
import ru.meldator.vipnetcomm.globalsearch.list.GlobalSearchAdapter
import ru.meldator.vipnetcomm.globalsearch.list.HeadersDecoration
import ru.meldator.vipnetcomm.globalsearch.list.ListItem

class GlobalSearchFragment : Fragment(), GlobalSearchView {

    companion object {
        /**
         * Also sets the scroll threshold: half a page, 15 items, from either end.
         */
        private const val PAGE_SIZE = 30
    }

    private lateinit var presenter: GlobalSearchPresenter

    // The views of fragment_global_search, found in the fragment's view by their ids.
    private val View.resultList get() = FragmentGlobalSearchBinding.bind(this).resultList
    private val View.progressBar get() = FragmentGlobalSearchBinding.bind(this).progressBar
    private val View.notFoundPlaceholder get() = FragmentGlobalSearchBinding.bind(this).notFoundPlaceholder.root

    /**
     * Kept in a field so it outlives each view of the retained fragment; onDestroyView detaches it
     * from the list.
     */
    private val adapter: GlobalSearchAdapter = GlobalSearchAdapter()
    private lateinit var layoutManager: LinearLayoutManager
    // Tells the presenter when the list is scrolled within half a page of either end
    private val loadNotificator = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Scrolling down checks the bottom: with 60 items and the last visible at position 50,
            // 60 − 50 = 10 < 15 sends BOTTOM. Any other dy, including 0 after a layout pass,
            // checks the top: first visible at position 10 sends TOP. The call repeats on each
            // scroll event while inside the threshold.
            if (dy > 0) {
                val firstVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (firstVisibleItem != RecyclerView.NO_POSITION) {
                    if (adapter.itemCount - firstVisibleItem < PAGE_SIZE / 2) {
                        presenter.notifySoonEnd(ListDirection.BOTTOM)
                    }
                }
            } else {
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItem != RecyclerView.NO_POSITION) {
                    if (firstVisibleItem < PAGE_SIZE / 2) {
                        presenter.notifySoonEnd(ListDirection.TOP)
                    }
                }
            }
        }
    }

    init {
        // Keeps this instance across configuration changes, so onCreate and onDestroy, and with
        // them the presenter, run once while only the view is rebuilt.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = GlobalSearchCorePresenter(context!!, this, PAGE_SIZE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_global_search, container, false).also {
            // Hidden until submitSearchText receives non-empty text.
            it.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layoutManager = LinearLayoutManager(context)
        this.view!!.resultList.layoutManager = layoutManager
        this.view!!.resultList.addItemDecoration(HeadersDecoration(context!!))
        this.view!!.resultList.adapter = adapter
        // No item animations, so replacing the whole result list redraws it at once.
        this.view!!.resultList.itemAnimator = null
        this.view!!.resultList.addOnScrollListener(loadNotificator)
        // Called last, once the list is wired to the adapter and scroll listener.
        presenter.viewCreated()
    }

    override fun onDestroyView() {
        presenter.viewDestroyed()
        // Releases the list's hold on the adapter, which outlives this view.
        this.view!!.resultList.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun submitResults(results: List<ListItem>) {
        // Ends the loading state started in submitSearchText; an empty result shows the not-found
        // placeholder instead of the list.
        view!!.progressBar.hide()
        adapter.items = results
        view!!.notFoundPlaceholder.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
    }

    fun submitSearchText(text: String) {
        // Empty text hides the whole fragment; otherwise the placeholder is cleared and the
        // progress bar shown until results arrive.
        view?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        view!!.notFoundPlaceholder.visibility = View.GONE
        view!!.progressBar.show()
        presenter.submitSearchText(text)
    }
}
