/*
 * Shows a bitmap full screen and plays a circular reveal that contracts onto a rectangle, then
 * finishes with the nothing animation. Other code fills the companion's soft references before it
 * starts the activity. If either reference was never set or has been cleared, the activity closes
 * at once. The reveal needs an attached view, so it starts right away or waits for the attach
 * callback.
 */
package ru.meldator.vipnetcomm.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import java.lang.ref.SoftReference
import kotlin.math.max
import ru.meldator.vipnetcomm.R

// Plays a circular reveal that shrinks the given bitmap into the avatar rectangle, then closes itself.
class FakeActivity : AppCompatActivity() {
    companion object {
        /**
         * Soft references let the bitmap and rect be reclaimed under memory pressure, and onCreate
         * treats a cleared reference as missing.
         */
        var fakeBitmap: SoftReference<Bitmap>? = null
        var avatarRect: SoftReference<Rect>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fake)

        val fb = fakeBitmap?.get()
        val r = avatarRect?.get()
        if (fb == null || r == null) {
            finish()
            return
        }

        val imageView = findViewById<ImageView>(R.id.image)
        imageView.setImageBitmap(fb)

        fun revealStart() {
            // The start radius is 1.4 times the bitmap's longer side, so a 1080×1920 bitmap gives
            // 2688 px. It shrinks to half the rect's width, ending as a circle about the size of
            // the rect.
            ViewAnimationUtils.createCircularReveal(
                imageView,
                r.centerX(),
                r.centerY(),
                max(fb.width, fb.height) * 1.4f,
                r.width() / 2f,
            ).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        imageView.visibility = View.GONE
                        // finish is posted so it runs after the end callback returns and the image
                        // is already hidden.
                        imageView.post {
                            finish()
                            overridePendingTransition(R.anim.nothing, R.anim.nothing)
                        }
                    }
                })
                interpolator = FastOutSlowInInterpolator()
                duration = 1000
            }.start()
        }

        if (imageView.isAttachedToWindow) revealStart() else imageView.addOnAttachStateChangeListener(object :
            View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = revealStart()

            override fun onViewDetachedFromWindow(v: View) { /* unused */
            }
        })
    }

    /**
     * Back skips the rest of the reveal and closes with the same nothing transition.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.nothing, R.anim.nothing)
    }
}
