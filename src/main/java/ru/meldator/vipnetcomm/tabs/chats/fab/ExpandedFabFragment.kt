/*
 * A full-screen dialog that expands the chat button into two actions, one-to-one chat and group
 * chat, with its button group aligned to a screen y given to create. initStartState positions the
 * group, rotates closeFab to 45 degrees, animates both action rows in and installs the click
 * listeners. The overridden dismiss reverses this: it clears the listeners, rotates closeFab back
 * to 0 and slides the rows out, and only then dismisses the fragment. A subscription kept from
 * onCreateView until onDestroyView shows or hides the group-chat row.
 */
package ru.meldator.vipnetcomm.tabs.chats.fab

import android.animation.Animator
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.chats.group_chat_contacts.SelectContactsActivity
import ru.meldator.vipnetcomm.tabs.contacts.create_p2p_chat.ContactsToChatActivity

class ExpandedFabFragment : DialogFragment() {

    /**
     * Created in onCreateView and disposed in onDestroyView; its subscriber calls requireView, so
     * it must not outlive the view.
     */
    private lateinit var groupChatFabVisibilitySubscription: Disposable

    /**
     * Set from config_shortAnimTime in onCreateView; the opening row animations run for twice this
     * value.
     */
    internal var animationDuration: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_expanded_fab, container, false)

        // узнать время анимации из настроек приложения
        animationDuration =
            requireContext().resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        // The visibility stream is subscribed on the io scheduler and applied on the main thread
        // to createGroupLayout.
        groupChatFabVisibilitySubscription =
            GroupChatButtonVisibility.visibility(requireContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isVisible ->
                    requireView().findViewById<LinearLayout>(R.id.createGroupLayout)
                        .visibility = if (isVisible) View.VISIBLE else View.GONE
                }

        // на нажатие фоновой подложки
        v.setOnClickListener {
            // A backdrop tap is routed through closeFab's click, so it closes the dialog only
            // while initStartState's listener is installed.
            v.findViewById<FloatingActionButton>(R.id.closeFab)
                .performClick()
        }

        return v
    }

    override fun onDestroyView() {
        // Disposed before the view goes away so the subscriber never calls requireView without a
        // view.
        groupChatFabVisibilitySubscription.dispose()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // отработка пересоздания Fragment, когда начинаем с середины текущей анимации
        val fab = requireView().findViewById<FloatingActionButton>(R.id.closeFab)
        // The entry setup runs only while closeFab is unrotated; once it has turned toward 45
        // degrees, a later resume does not restart the entry animation.
        if (fab.rotation == 0f)
            initStartState()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val myDialog = object : Dialog(requireActivity()) {
            override fun onBackPressed() {
                // Inside this object this resolves to the Dialog's own dismiss, not the fragment's
                // animated override, so the back key closes the dialog without the closing
                // animation.
                dismiss()
            }
        }
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return myDialog
    }

    override fun dismiss() {
        // Listeners are cleared first so taps during the closing animation cannot open an activity
        // or start dismiss again.
        requireView().findViewById<LinearLayout>(R.id.createP2PLayout).setOnClickListener(null)
        requireView().findViewById<LinearLayout>(R.id.createGroupLayout).setOnClickListener(null)

        // нажатие на ФАБ
        requireView().findViewById<FloatingActionButton>(R.id.closeFab).setOnClickListener(null)
        requireView().findViewById<FloatingActionButton>(R.id.closeFab)
            .animate()
            .rotation(0f)
            .setDuration(animationDuration)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // The fragment is actually dismissed only once closeFab has rotated back to 0.
                    super@ExpandedFabFragment.dismiss()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            .start()

        val startAlpha = 0f

        // Fades a row to transparent while sliding it down by createGroupLayout's height, in
        // parallel with the rotation.
        fun initStartPosition(actionFabLayout: LinearLayout) =
            actionFabLayout.animate()
                .alpha(startAlpha)
                .translationY(requireView().findViewById<LinearLayout>(R.id.createGroupLayout).height.toFloat())
                .setDuration(animationDuration)
                .start()

        // createP2PLayout:
        initStartPosition(requireView().findViewById(R.id.createP2PLayout))

        // createGroupLayout:
        initStartPosition(requireView().findViewById(R.id.createGroupLayout))
    }

    override fun onStart() {
        super.onStart()

        val dialog: Dialog? = dialog
        if (dialog != null) {
            val window: Window? = dialog.window
            if (window != null) {
                val params = window.attributes
                // Stretches the window to full screen; from API 28 it may also extend into
                // short-edge display cutouts.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.width = ViewGroup.LayoutParams.MATCH_PARENT

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    params.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }

                window.attributes = params

                // убираем фон, заданный системой
                window.decorView.background = null
                // With the background removed, this clears the decor padding so the content starts
                // at the window edge.
                window.decorView.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * обновить позицию:
     * например, при смене ориентации
     */
    fun updatePosition(fabBottom: Int) {
        // Called from CreateChatFab with a freshly measured bottom coordinate; reruns the whole
        // entry setup.
        initStartState(fabBottom.toFloat())
    }

    /**
     * By default it uses the coordinate stored by create, so onResume positions the group at the
     * original bottom.
     */
    private fun initStartState(fabBottom: Float = requireArguments().getInt(ARG_KEY_FAB_BOTTOM).toFloat()) {
        // Posted so fabsLayout has a measured height; y = fabBottom - height puts its bottom at
        // fabBottom, e.g. 1668 - 400 = 1268.
        requireView().findViewById<ConstraintLayout>(R.id.fabsLayout).post {
            requireView().findViewById<ConstraintLayout>(R.id.fabsLayout).y =
                fabBottom - requireView().findViewById<ConstraintLayout>(R.id.fabsLayout).height

            // на нажатие на ФАб закрываем фрагмент
            requireView().findViewById<FloatingActionButton>(R.id.closeFab).run {
                // The 45-degree rotation marks the expanded state that onResume checks.
                setOnClickListener { dismiss() }
                // No start call is needed here or in initEndPosition; a ViewPropertyAnimator
                // begins on the next frame.
                animate()
                    .rotation(45f)
                    .setDuration(animationDuration)
            }

            val endAlpha = 1f
            val endTranslationY = 0f

            fun initStartValue(actionFabLayout: LinearLayout) =
                actionFabLayout.run {
                    alpha = 0f
                    // Each row starts transparent and shifted down by its own height, so it rises
                    // into place.
                    translationY = height.toFloat()
                }

            // Overshoot makes the rows pass their final position slightly and settle back.
            fun initEndPosition(actionFabLayout: LinearLayout) =
                actionFabLayout.animate()
                    .alpha(endAlpha)
                    .translationY(endTranslationY)
                    .setInterpolator(OvershootInterpolator())
                    .setDuration(animationDuration * 2)

            // createP2PLayout:
            initStartValue(requireView().findViewById(R.id.createP2PLayout))
            initEndPosition(requireView().findViewById(R.id.createP2PLayout))
            // createGroupLayout:
            initStartValue(requireView().findViewById(R.id.createGroupLayout))
            initEndPosition(requireView().findViewById(R.id.createGroupLayout))

            // нажатие на создание чата
            requireView().findViewById<LinearLayout>(R.id.createP2PLayout)
                .setOnClickListener { createP2PChatClicked() }
            // нажатие на создание группового чата
            requireView().findViewById<LinearLayout>(R.id.createGroupLayout)
                .setOnClickListener { createGroupChatClicked() }


        }
    }

    internal fun createP2PChatClicked() {
        // The contacts screen is opened before the dialog closes; with no activity, only the
        // dismiss happens.
        activity?.startActivity(Intent(activity, ContactsToChatActivity::class.java))
        dismiss()
    }

    internal fun createGroupChatClicked() {
        // Same order as the one-to-one case: start the group contact selection, then close.
        activity?.run { SelectContactsActivity.startForNew(this) }
        dismiss()
    }

    companion object {
        private const val ARG_KEY_FAB_BOTTOM = "fab_bottom"

        /**
         * The bottom coordinate is kept in the arguments bundle, so a recreated fragment can still
         * read it in initStartState.
         */
        fun create(fabBottom: Int): ExpandedFabFragment {
            return ExpandedFabFragment().apply {
                arguments = Bundle().also { bundle ->
                    bundle.putInt(ARG_KEY_FAB_BOTTOM, fabBottom)
                }
            }
        }
    }
}
