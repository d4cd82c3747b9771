/*
 * Shows a dialog that lists available software updates and keeps the list current while the
 * fragment is resumed. onAttach caches the PackageManager, and onCreateDialog inflates the layout,
 * binds the views and installs the adapter; both must run before onResume subscribes, because the
 * mapping and UI updates use them. Each emitted update list is turned into AppItems on an IO
 * thread, then applied to the adapter and title on the main thread. The dialog dismisses itself
 * when the list becomes empty, and onPause disposes the subscription.
 */
package ru.meldator.vipnetcomm.software_updates

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.client_integration.software_updates.SoftwareUpdates
import ru.meldator.vipnetcomm.client_integration.vipnet_status_provider.model.SoftwareUpdateInfo

class UpdatesDialogFragment : DialogFragment() {

    @BindView(R.id.updatesList)
    protected lateinit var updatesList: RecyclerView
    @BindView(R.id.title)
    protected lateinit var title: TextView
    private lateinit var adapter: UpdatesAdapter

    /**
     * Assigned only in onResume, so onPause assumes onResume ran first.
     */
    private lateinit var updatesSubscription: Disposable

    private lateinit var pm: PackageManager

    override fun onAttach(context: Context) {
        super.onAttach(context)

        pm = context.packageManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)

        // builder.context carries the dialog theme, and the root is null because AlertDialog
        // supplies the container through setView.
        val view = LayoutInflater.from(builder.context).inflate(R.layout.fragment_dialog_updates, null)
        ButterKnife.bind(this, view)
        updatesList.layoutManager = LinearLayoutManager(builder.context)
        updatesList.adapter = UpdatesAdapter(fragmentManager!!).also { adapter = it }

        builder.setView(view)
        builder.setNegativeButton(R.string.dialog_cancel) { _, _ -> dismiss() }
        return builder.create()
    }

    override fun onResume() {
        super.onResume()

        // Switching to the IO scheduler before map keeps the PackageManager lookups off the main
        // thread.
        updatesSubscription = SoftwareUpdates.getInstance(context).softwareUpdates()
                .observeOn(Schedulers.io())
                .map { list -> list.map { mapToAppItem(it) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { apps ->
                    if (apps.isEmpty())
                        // An empty list means nothing is left to update, so the dialog closes
                        // instead of showing an empty list.
                        dismiss()
                    else {
                        adapter.items = apps
                        adapter.notifyDataSetChanged()
                        // The title shows the item count, so three updates format the string with
                        // 3; context is null-checked because the fragment may have detached.
                        title.text = context?.getString(R.string.label_updates_available, apps.size)
                    }
                }
    }

    override fun onPause() {
        updatesSubscription.dispose()

        super.onPause()
    }

    /**
     * If the package is not installed, the icon falls back to null and the label falls back to
     * info.appName.
     */
    private fun mapToAppItem(info: SoftwareUpdateInfo): AppItem =
            AppItem(
                    try {
                        pm.getApplicationIcon(info.packageName)
                    } catch (e: PackageManager.NameNotFoundException) {
                        null
                    },
                    try {
                        pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)).toString()
                    } catch (e: PackageManager.NameNotFoundException) {
                        info.appName
                    },
                    info.version,
                    info.uri)
}
