/*
 * Shows a searchable, paged phonebook and starts an audio or video call for a chosen entry. The
 * list first observes the view model's source for a null query; each search text change detaches
 * the current source and observes a new one, all feeding the same adapter. The adapter's call
 * callbacks get permissions, ask the view model to place the call and finish with RESULT_OK once
 * it completes.
 */
package ru.meldator.vipnetcomm.tabs.calls.sip_phonebook

import android.Manifest
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.activity_requests.withPermissions
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.databinding.ActivityPhonebookBinding
import ru.meldator.vipnetcomm.ui_common.configurations.isTabletDevice
import ru.meldator.vipnetcomm.ui_common.configurations.setupFloatingSize

class PhonebookActivity : BaseActivity() {
    private lateinit var binding: ActivityPhonebookBinding
    private val viewModel: PhonebookViewModel by viewModels()

    /**
     * Set in onCreate and read when the window attaches, which comes after onCreate, so only
     * tablets get the floating size.
     */
    private var isFloating = false

    /**
     * Tracks the LiveData now feeding the adapter so the next search can remove its observers;
     * otherwise earlier queries would keep submitting lists too.
     */
    private var currentListData: LiveData<PagedList<PhonebookItem>>? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isFloating) {
            window.setupFloatingSize()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isFloating = isTabletDevice()
        binding = ActivityPhonebookBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initToolbar(binding.toolbar)
        initList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val searchItem = menu.findItem(R.id.search)
        (searchItem?.actionView as? SearchView)?.apply {
            // Keeps the search view stretched to the full toolbar width
            fun resetWidth(v: View) {
                val lp = v.layoutParams
                if (lp != null && lp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // Re-applied on every layout change; resetWidth only writes the width when it is not
            // already MATCH_PARENT.
            addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> resetWidth(v) }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean = false

                override fun onQueryTextChange(newText: String): Boolean {
                    // Typing "an" removes the observer on the previous source, initially the
                    // null-query one from initList, then observes the "an" source.
                    currentListData?.removeObservers(this@PhonebookActivity)
                    val phonebookItems = viewModel.getPhonebookItems(newText)
                    phonebookItems.observe(
                        this@PhonebookActivity,
                        Observer<PagedList<PhonebookItem>> {
                            adapter.submitList(it)
                        })
                    currentListData = phonebookItems
                    return true
                }
            })
        }
        return true
    }

    private fun initList() {
        binding.itemList.layoutManager = LinearLayoutManager(this)
        // No item animator, so submitted lists replace rows without change animations.
        binding.itemList.itemAnimator = null
        binding.itemList.adapter = adapter
        val phonebookItems = viewModel.getPhonebookItems(null)
        phonebookItems.observe(
            this@PhonebookActivity,
            Observer<PagedList<PhonebookItem>> {
                adapter.submitList(it)
            })
        currentListData = phonebookItems
    }

    /**
     * Created with the activity object, before onCreate, so initList and the search listener share
     * this instance.
     */
    private val adapter = PhonebookAdapter(::onAudioCall, ::onVideoCall)

    private fun onAudioCall(name: String, number: String) {
        // The call is placed only inside the permission block; video also requires CAMERA.
        withPermissions(Manifest.permission.RECORD_AUDIO) {
            viewModel.sendCall(
                supportFragmentManager,
                name,
                number,
                withVideo = false,
            ) {
                // Runs when sendCall invokes its completion lambda, returning RESULT_OK to the
                // caller.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun onVideoCall(name: String, number: String) {
        withPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
        ) {
            viewModel.sendCall(
                supportFragmentManager,
                name,
                number,
                withVideo = true,
            ) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
