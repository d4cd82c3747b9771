package ru.meldator.vipnetcomm.tabs.chats.list

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Badge with the number of a chat's unread events.
 */
class MissedEventCounterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
