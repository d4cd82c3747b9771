/*
 * Shows one chat's shared media, files and links as three tabbed pages. The start helper puts the
 * chat id and group flag into the intent, and onCreate reads them back. onCreate then adds an
 * audio player fragment, sets up the toolbar and sets up the pager, in that order. The pager
 * adapter builds each page fragment from the FragmentPage entry that matches its position and
 * passes it both values. While an action mode is open, the toolbar and tabs are moved out of view.
 */
package ru.meldator.vipnetcomm.chats.media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.chats.audio_message.AudioMessagePlayerFragment
import ru.meldator.vipnetcomm.chats.media.files.FileListFragment
import ru.meldator.vipnetcomm.chats.media.link.LinkListFragment
import ru.meldator.vipnetcomm.chats.media.media.MediaListFragment
import ru.meldator.vipnetcomm.chats.media_viewer.MediaViewActivity
import ru.meldator.vipnetcomm.main.NonSwipeableViewPager
import ru.meldator.vipnetcomm.ui_common.view.findViewBy

class ChatMediaActivity : BaseActivity() {
    private lateinit var adapter: FragmentPagerAdapter

    /**
     * Read from the intent in onCreate before the pager is created, so every page fragment gets
     * the value from the intent.
     */
    private var isGroupChat = false

    private var chatId: Long = -1L

    /**
     * Entry order defines tab order: the pager position equals the ordinal, so MEDIA is 0, FILES 1
     * and LINKS 2. Reordering entries reorders the tabs.
     */
    enum class FragmentPage(@StringRes val titleResId: Int,
                            val fragmentConstructor: (chatId: Long, isGroupChat: Boolean) -> Fragment) {
        MEDIA(R.string.media_media, { chatId: Long, isGroupChat: Boolean ->
            MediaListFragment.construct(chatId,
                                        isGroupChat)
        }),
        FILES(R.string.media_files, { chatId: Long, isGroupChat: Boolean ->
            FileListFragment.construct(chatId,
                                       isGroupChat)
        }),
        LINKS(R.string.media_links, { chatId: Long, isGroupChat: Boolean ->
            LinkListFragment.construct(chatId,
                                       isGroupChat)
        });
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_media)
        // Without the extra, the id stays -1 and is still passed to every page.
        chatId = intent.getLongExtra(KEY_CHAT_ID,
                                     -1)
        isGroupChat = intent.getBooleanExtra(KEY_IS_GROUP_CHAT,
                                             false)
        // The player fragment is added only on first creation. After recreation the fragment
        // manager restores it, and adding it again would put a second player in the container.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(com.vipnet.connect.R.id.player_container,
                     AudioMessagePlayerFragment())
                .commit()
        }
        initToolbar(findViewById(R.id.toolbar))
        setupViewPager()
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        // Slides the toolbar up by one and a half times its height, so a 56-pixel toolbar moves to
        // -84 and ends fully above its top edge.
        findViewById<Toolbar>(R.id.toolbar)
            .animate()
            .translationY(-1.5f * findViewById<Toolbar>(R.id.toolbar).height)
        // Tabs are hidden while the action mode is open. onSupportActionModeFinished makes them
        // visible again and moves the toolbar back to 0.
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
        super.onSupportActionModeFinished(mode)
        findViewById<Toolbar>(R.id.toolbar)
            .animate()
            .translationY(0f)
        findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
    }

    /**
     * Получить eventIds видимых элементов.
     *
     * @return Возвращает список eventIds видимых элементов.
     */
    fun getVisibleMediaEventIds(): List<Long> {
        // Treats the pager child at index 0, the MEDIA ordinal, as the media page.
        val fragment = findViewById<NonSwipeableViewPager>(R.id.viewPager)
            .getChildAt(FragmentPage.MEDIA.ordinal)
        // Keeps views whose String tag starts with "shared_media_". It turns each tag into an
        // event id and drops tags that give no id.
        return fragment.findViewBy { it.tag is String && (it.tag as String).startsWith("shared_media_") }
            .mapNotNull { MediaViewActivity.getEventIdByTransitionName(it.tag as String) }
    }

    private fun setupViewPager() {
        adapter = PagerAdapter(supportFragmentManager)
        findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = adapter
        // The adapter is set before the tabs are linked so that setupWithViewPager can build one
        // tab per page with titles from getPageTitle.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
    }

    /**
     * An inner class, so it reads the activity's current chatId and isGroupChat each time a page
     * is built.
     */
    private inner class PagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {

        /**
         * Makes a new fragment for a position. FragmentPagerAdapter calls this only when that
         * page's fragment is not already in the fragment manager.
         */
        override fun getItem(position: Int): Fragment =
            FragmentPage.values()[position].fragmentConstructor(chatId, isGroupChat)

        /**
         * Always 3, one page per FragmentPage entry.
         */
        override fun getCount(): Int = FragmentPage.values().size
        override fun getPageTitle(position: Int): CharSequence =
            getString(FragmentPage.values()[position].titleResId)
    }

    companion object {
        private const val KEY_CHAT_ID = "chatId"
        private const val KEY_IS_GROUP_CHAT = "isGroupChat"

        fun start(context: Context, chatId: Long, isGroupChat: Boolean) {
            Intent(context,
                   ChatMediaActivity::class.java)
                .apply {
                    putExtra(KEY_CHAT_ID,
                             chatId)
                    putExtra(KEY_IS_GROUP_CHAT,
                             isGroupChat)
                    // Needed so that callers holding a non-Activity context can start this screen.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                .also(context::startActivity)
        }

    }
}
