/*
 * Hosts the global search screen: a search field in the toolbar, a clear button in the options
 * menu and a GlobalSearchFragment below them that shows results. Each text change is debounced for
 * 500 ms, trimmed, filtered for repeats and handed on the main thread to the fragment, which is
 * looked up in the fragment manager on first use. A separate subscription on the same field scales
 * and rotates the clear button in or out whenever the text switches between empty and non-empty.
 * Both subscriptions live until onDestroy, which disposes them.
 */
package ru.meldator.vipnetcomm.globalsearch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.widget.ImageView

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.databinding.ActivityGlobalSearchBinding
import ru.meldator.vipnetcomm.ui_common.view.ConnectBgDrawable

class GlobalSearchActivity : BaseActivity() {
    companion object {
        /**
         * Opens the screen and, when the caller is an Activity, fades the new screen in while
         * leaving the caller without an exit animation; onBackPressed pairs this with a fade out.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, GlobalSearchActivity::class.java))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.fade_in, 0)
            }
        }
    }

    /**
     * Cached on the first text emission instead of at creation, because after recreation the
     * fragment is restored by the fragment manager rather than added here.
     */
    private var searchFragment: GlobalSearchFragment? = null

    /**
     * Assigned in onCreateOptionsMenu and disposed in onDestroy, so the menu has to be created
     * before the activity is destroyed.
     */
    private lateinit var clearButtonDisposable: Disposable
    private var clearMenuView: ImageView? = null

    private lateinit var searchTextDisposable: Disposable

    // The views of activity_global_search, found once setContentView has run.
    private val binding by lazy { ActivityGlobalSearchBinding.bind(findViewById(R.id.rootView)) }
    private val rootView get() = binding.rootView
    private val toolbar get() = binding.toolbar
    private val searchText get() = binding.searchText
    private val container get() = binding.container

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_global_search)
        // A lambda is passed rather than the value, since toolbar.bottom is 0 until layout has
        // run.
        rootView.background = ConnectBgDrawable(this) { toolbar.bottom }
        initToolbar(toolbar)
        // For example, typing "ab " and pausing emits "ab" once; typing a trailing space later
        // yields "ab" again, which distinctUntilChanged drops. debounce emits on a background
        // scheduler, hence observeOn before touching views.
        searchTextDisposable = RxTextView.textChanges(searchText)
                .debounce(500, TimeUnit.MILLISECONDS)
                .map { text -> text.toString().trim() }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ text ->
                    if (searchFragment == null) {
                        searchFragment = supportFragmentManager.fragments.firstOrNull { it is GlobalSearchFragment } as GlobalSearchFragment
                    }
                    searchFragment?.submitSearchText(text)
                })
        // A tap on the area around the results closes the screen like the back key.
        container.setOnClickListener {
            onBackPressed()
        }
        // Only on first creation; on recreation the fragment manager restores the fragment, so
        // adding it again would leave two.
        if (savedInstanceState == null) {
            searchText.requestFocus()
            supportFragmentManager
                    .beginTransaction()
                    .add(com.vipnet.connect.R.id.container, GlobalSearchFragment())
                    .commit()
        }
    }

    override fun onDestroy() {
        clearButtonDisposable.dispose()
        searchTextDisposable.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.global_search_menu, menu)
        val actionItem = menu.findItem(R.id.clear)
        clearMenuView = (actionItem.actionView as ImageView).also { iv ->
            iv.setImageDrawable(actionItem.icon)
            iv.setOnClickListener { searchText.setText("") }
            // 12 dp converted to pixels, e.g. 24 px at a density of 2.0.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, iv.resources.displayMetrics).toInt()
            iv.setPadding(padding, padding, padding, padding)
            // Starts at scale 0, so the button is invisible until text appears.
            iv.scaleX = 0F
            iv.scaleY = 0F
        }
        // Captured by the lambda below so an animation starts only when visibility actually
        // changes, not on every keystroke.
        var clearButtonAppeared = false
        clearButtonDisposable = RxTextView.textChanges(searchText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // textChanges also emits the current text on subscribe; an empty field then
                    // matches the false flag and nothing animates.
                    val shouldShowButton = it.isNotEmpty()
                    if (clearButtonAppeared != shouldShowButton) {
                        val rotation: Float
                        val scale: Float
                        if (shouldShowButton) {
                            rotation = 90F
                            scale = 1F
                            clearButtonAppeared = true
                        } else {
                            rotation = 0F
                            scale = 0F
                            clearButtonAppeared = false
                        }
                        // Over 200 ms the button grows to full size while turning 90 degrees, or
                        // shrinks back to 0 and 0 degrees.
                        clearMenuView?.animate()?.setDuration(200)?.rotation(rotation)?.scaleX(scale)?.scaleY(scale)
                    }
                })
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Fades this screen out with no enter animation for the screen below.
        overridePendingTransition(0, R.anim.fade_out)
    }
}
