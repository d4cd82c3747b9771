/*
 * Keeps a pager of [FragmentPage] pages and the bottom navigation in step both ways: choosing a
 * navigation item moves the pager, and a page change checks that item and rebuilds the options
 * menu. The start page comes from the arguments on first creation only, and later selection goes
 * through showPage, which sets the navigation item. Badge subscriptions live in one
 * CompositeDisposable that is filled in each onCreateView and cleared in onDestroyView. The
 * options menu depends on the current page, so each page change invalidates it.
 */
package ru.meldator.vipnetcomm.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.application.UnreadCount
import ru.meldator.vipnetcomm.chats.audio_message.AudioMessagePlayerFragment
import ru.meldator.vipnetcomm.client_integration.software_updates.SoftwareUpdates
import ru.meldator.vipnetcomm.databinding.FragmentMainBinding
import ru.meldator.vipnetcomm.databinding.TabChatsBadgeBinding
import ru.meldator.vipnetcomm.databinding.TabProfileBadgeBinding
import ru.meldator.vipnetcomm.tabs.contacts.ContactListFragment

/**
 * The main screen's content: the four tabs of [FragmentPage] in a pager driven by the bottom
 * navigation, with badges (unread events on chats, client updates on profile), the audio player,
 * the coordinator the error banner is shown in, and the contact search on the contacts tab.
 */
class MainFragment() : Fragment() {

    /**
     * Stores only the page index, so the framework can recreate the fragment through the
     * no-argument constructor and still open the same page.
     */
    constructor(page: FragmentPage) : this() {
        arguments = bundleOf(KEY_PAGE to page.index)
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. showPage and onCreateOptionsMenu do
     * nothing while it is null, but getErrorsCoordinatorLayour throws.
     */
    private var binding: FragmentMainBinding? = null
    /**
     * It is cleared rather than disposed in onDestroyView, so it can take new badge subscriptions
     * when the view is created again.
     */
    private val subscriptions = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the contact search never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentMainBinding.inflate(inflater, container, false)
        this.binding = binding

        // Keeps every page attached whichever one is shown. For example, with 4 pages the limit is
        // 3.
        binding.viewPager.offscreenPageLimit = FragmentPage.values().size - 1
        binding.viewPager.adapter =
            object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = FragmentPage.values().size

                // The adapter asks for a new fragment only when childFragmentManager holds none
                // for that position, so restored pages are reused.
                override fun getItem(position: Int) = FragmentPage.fromIndex(position).fragmentConstructor()
            }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Marks the navigation item of the new page, so the navigation matches the page
                // when the pager moves.
                binding.bottomNavigation.menu.findItem(FragmentPage.fromIndex(position).menuId).isChecked = true
                // Makes onCreateOptionsMenu run again, which adds the contact search on the
                // contacts page and leaves it out elsewhere.
                activity?.invalidateOptionsMenu()
            }
        })
        // The pager jumps without a smooth scroll. Returning true marks the tapped item as
        // selected.
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            binding.viewPager.setCurrentItem(FragmentPage.fromMenuItem(item.itemId).index, false)
            true
        }

        // After recreation, the pager, the navigation and the child fragments are restored, so
        // adding the player again would make a second one.
        if (savedInstanceState == null) {
            // Only missing arguments fall back to contacts. If the arguments exist but lack the
            // key, getInt gives 0 and fromIndex(0) is used.
            val page = arguments?.getInt(KEY_PAGE)?.let(FragmentPage::fromIndex) ?: FragmentPage.CONTACTS
            // Selecting the navigation item fires the listener above, which moves the pager.
            showPage(page)
            childFragmentManager.beginTransaction()
                .add(R.id.player_container, AudioMessagePlayerFragment())
                .commit()
        }
        // Runs on every onCreateView, because each new view needs its own badges and
        // subscriptions.
        addBadges(binding, inflater)
        return binding.root
    }

    private fun addBadges(binding: FragmentMainBinding, inflater: LayoutInflater) {
        // Relies on the menu view being the first child of the bottom navigation, with item views
        // in menu order, so a page index picks its item.
        val menuView = binding.bottomNavigation.getChildAt(0) as BottomNavigationMenuView

        val chatsItem = menuView.getChildAt(FragmentPage.CHATS.index) as BottomNavigationItemView
        // attachToRoot is true, so the badge is placed inside the chats item view.
        val chatsBadge = TabChatsBadgeBinding.inflate(inflater, chatsItem, true)
        subscriptions.add(
            UnreadCount.getInstance(requireContext()).commonUnreadCounts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { count ->
                    chatsBadge.counter.text = count.toString()
                    // A count of 0 hides the badge. A count of 3 shows "3".
                    chatsBadge.counter.visibility = if (count > 0) View.VISIBLE else View.GONE
                }
        )

        val profileItem = menuView.getChildAt(FragmentPage.PROFILE.index) as BottomNavigationItemView
        val profileBadge = TabProfileBadgeBinding.inflate(inflater, profileItem, true)
        // Hidden until the first update list arrives.
        profileBadge.counter.visibility = View.GONE
        // Loaded on an io thread. An error hides the badge rather than leaving an old state.
        subscriptions.add(
            SoftwareUpdates.getInstance(requireContext()).softwareUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { updates -> profileBadge.counter.visibility = if (updates.isEmpty()) View.GONE else View.VISIBLE },
                    { profileBadge.counter.visibility = View.GONE }
                )
        )
    }

    override fun onDestroyView() {
        // Badge updates stop before the binding and its views are dropped.
        subscriptions.clear()
        binding = null
        super.onDestroyView()
    }

    /**
     * On the contacts tab a search field filters the contact list as the text changes.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Also returns while the view does not exist, because the null page index never equals the
        // contacts index.
        if (binding?.viewPager?.currentItem != FragmentPage.CONTACTS.index) return
        // The contact search takes the place of the activity's global search on this tab.
        menu.findItem(R.id.search)?.isVisible = false
        inflater.inflate(R.menu.search_menu, menu)
        // Takes the last menu item, which is the last one search_menu has just added.
        val searchItem = menu.getItem(menu.size() - 1)
        // Handled here, so the activity's own search item (global search) is not triggered; the
        // item still expands into its search field.
        searchItem.setOnMenuItemClickListener { true }
        (searchItem.actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // false lets SearchView handle a submit itself. Filtering already happens on every
            // change.
            override fun onQueryTextSubmit(query: String?) = false

            override fun onQueryTextChange(newText: String?): Boolean {
                // If the contact list fragment is not created yet, the text is dropped.
                childFragmentManager.fragments
                    .filterIsInstance<ContactListFragment>()
                    .firstOrNull()
                    ?.submitSearch(newText)
                return true
            }
        })
    }

    /**
     * Throws if called while the view does not exist.
     */
    fun getErrorsCoordinatorLayour(): CoordinatorLayout = binding!!.errorsCoordinatorLayout

    fun showChatsTab() = showPage(FragmentPage.CHATS)

    fun showCallsTab() = showPage(FragmentPage.CALLS)

    /**
     * Goes through the navigation, so its listener moves the pager and both stay in step. It does
     * nothing without a view.
     */
    private fun showPage(page: FragmentPage) {
        binding?.bottomNavigation?.selectedItemId = page.menuId
    }

    companion object {
        private const val KEY_PAGE = "main_fragment_page"
    }
}
