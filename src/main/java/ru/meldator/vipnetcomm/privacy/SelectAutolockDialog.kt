/*
 * Shows a bottom sheet with one tappable row per AutoLock value. Tapping a row reports that value
 * to the hosting activity through Callback and closes the sheet.
 */
package ru.meldator.vipnetcomm.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import ru.meldator.vipnetcomm.R

class SelectAutolockDialog : BottomSheetDialogFragment() {

    interface Callback {
        fun onAutolockSelected(autoLock: AutoLock)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.select_autolock_view, container, false) as LinearLayout
        // Rows appear in the enum's declaration order, one row per constant.
        for (lock in AutoLock.values()) {
            val itemView = inflater.inflate(R.layout.select_autolock_item, view, false) as TextView
            itemView.setText(lock.stringRes)
            itemView.setOnClickListener {
                (activity as? Callback)?.onAutolockSelected(lock)
                dismiss()
            }
            view.addView(itemView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return view
    }
}
