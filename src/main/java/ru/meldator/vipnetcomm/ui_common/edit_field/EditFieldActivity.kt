/*
 * A separate screen for editing one text value, opened through start. start copies the caller's
 * text, hint, optional description and optional length limit into intent extras. It links the
 * caller's views to this screen's views with shared-element transitions. OK returns the edited
 * text under RESULT_KEY_TEXT with RESULT_OK. Cancel, back and OK all close the screen with a
 * fade-out; cancel and back set no result.
 */
package ru.meldator.vipnetcomm.ui_common.edit_field

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import ru.meldator.vipnetcomm.ui_common.R

class EditFieldActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_field)

        // A transition name is given only when a description is present, which matches start
        // adding the description pair only when descriptionField is passed.
        intent.getCharSequenceExtra(KEY_DESCRIPTION)?.let { description ->
            findViewById<TextView>(R.id.description).run {
                text = description
                transitionName = DESCRIPTION_TRANSITION_NAME
            }
        } ?: run {
            findViewById<TextView>(R.id.description).visibility = View.GONE
        }

        findViewById<EditText>(R.id.textField).run {
            transitionName = EDIT_FIELD_TRANSITION_NAME

            setRawInputType(InputType.TYPE_CLASS_TEXT)
            setText(intent.getCharSequenceExtra(KEY_TEXT))
            hint = intent.getCharSequenceExtra(KEY_HINT)

            // -1 means no limit, because start puts KEY_LIMIT only for a non-null limit. Any other
            // value caps the input length through a LengthFilter.
            intent.getIntExtra(KEY_LIMIT, -1).takeUnless { it == -1 }?.let { limit ->
                filters = arrayOf(InputFilter.LengthFilter(limit))
            }

            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // The keyboard's Done action goes through the OK button, so both paths return
                    // the result the same way.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        this@EditFieldActivity.findViewById<ImageButton>(R.id.okButton).performClick()
                        return true
                    }
                    return false
                }
            })
            requestFocus()
        }

        findViewById<ImageButton>(R.id.cancelButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<ImageButton>(R.id.okButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result must be set before onBackPressed calls finish, so the caller receives
                // it.
                setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                    RESULT_KEY_TEXT,
                                    findViewById<EditText>(R.id.textField).text
                            )
                        }
                )
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        finish()
        // Called right after finish, this replaces the exit animation with a fade-out and uses no
        // enter animation for the screen shown next.
        overridePendingTransition(0, R.anim.fade_out)
    }

    companion object {
        /**
         * Returns null and opens nothing when the fragment is not attached to an activity. The
         * request is started from the host activity, so the result reaches the activity's
         * onActivityResult.
         */
        fun start(
                fragment: Fragment,
                requestCode: Int,
                parentEditField: TextView,
                descriptionField: TextView? = null,
                limit: Int? = null
        ): Unit? =
            fragment.activity?.let { start(it, requestCode, parentEditField, descriptionField, limit) }

        fun start(
                parent: Activity,
                requestCode: Int,
                parentEditField: TextView,
                descriptionField: TextView? = null,
                limit: Int? = null
        ) {
            val intent = Intent(parent, EditFieldActivity::class.java)
                    .putExtra(KEY_TEXT, parentEditField.text)
                    .putExtra(KEY_HINT, parentEditField.hint)
                    .apply {
                        limit?.let { putExtra(KEY_LIMIT, it) }
                    }
            // These transition names must match the ones set in onCreate, or the shared-element
            // animation finds no target view.
            val transitions: ArrayList<Pair<View, String>> = arrayListOf(
                    Pair.create(parentEditField, EDIT_FIELD_TRANSITION_NAME)
            )
            descriptionField?.let {
                intent.putExtra(KEY_DESCRIPTION, descriptionField.text)
                transitions.add(Pair.create(descriptionField, DESCRIPTION_TRANSITION_NAME))
            }
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                    parent,
                    *transitions.toTypedArray()
            ).also { options ->
                parent.startActivityForResult(intent, requestCode, options.toBundle())
            }
        }

        private const val KEY_DESCRIPTION = "description"
        private const val KEY_TEXT = "text"
        private const val KEY_HINT = "hint"
        private const val KEY_LIMIT = "limit"

        const val EDIT_FIELD_TRANSITION_NAME = "textField"
        const val DESCRIPTION_TRANSITION_NAME = "description"

        const val RESULT_KEY_TEXT = "result_text"
    }
}
