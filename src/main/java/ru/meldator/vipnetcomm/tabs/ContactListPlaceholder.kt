package ru.meldator.vipnetcomm.tabs

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Area shown instead of a contact or call list while the list is empty.
 */
class ContactListPlaceholder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
