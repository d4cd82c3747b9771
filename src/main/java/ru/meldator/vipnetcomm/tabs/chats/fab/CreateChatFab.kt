/*
 * A floating action button that, once activate is given a FragmentManager, opens an
 * ExpandedFabFragment dialog anchored to the button's bottom edge on screen. activate first
 * reconnects to a fragment already added under the class-name tag, and its click listener adds a
 * new fragment only when none with that tag exists.
 */
package ru.meldator.vipnetcomm.tabs.chats.fab

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentManager
import com.google.android.material.floatingactionbutton.FloatingActionButton

class CreateChatFab : FloatingActionButton {
    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val expandedFabFragmentTag = ExpandedFabFragment::class.java.simpleName

    fun activate(fm: FragmentManager) {
        val location = {
            val xy = intArrayOf(0, 0)
            getLocationOnScreen(xy)
            xy
        }
        //восстанавливаем ExpandedFabFragment, если есть
        val fragment = fm.fragments.find { it.tag == expandedFabFragmentTag }
        if (fragment is ExpandedFabFragment){
            // Posted so that height and screen location are read after the button has been laid
            // out.
            post {
                val xy = location()
                fragment.updatePosition(xy[1] + height)
            }
        }
        // нажатие на ФАБ
        setOnClickListener {
            val createP2PChatFragment =
                fm.fragments?.find { it.tag == expandedFabFragmentTag }

            if (createP2PChatFragment == null) {
                val xy = location()
                // Screen y of the button's bottom edge, e.g. a top at 1500 px and height 168 gives
                // 1668.
                val fabBottom = xy[1] + height
                val dialog = ExpandedFabFragment.create(fabBottom)

                fm.beginTransaction()
                    .add(dialog, expandedFabFragmentTag)
                    .commit()
            }
        }
    }
}
