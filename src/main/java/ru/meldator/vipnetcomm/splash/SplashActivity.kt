package ru.meldator.vipnetcomm.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.application.VipNetApp
import ru.meldator.vipnetcomm.databinding.ActivitySplashBinding
import ru.meldator.vipnetcomm.main.MainActivity

/**
 * The launcher: shows "please wait" until the application has finished its background init
 * (state INITIALIZED), then opens the main screen and finishes. If an earlier init failed (state
 * back at CREATED) it is started again.
 */
class SplashActivity : AppCompatActivity() {

    private val L = LoggerFactory.getLogger(SplashActivity::class.java.simpleName)

    private val app get() = application as VipNetApp

    private val stateListener = VipNetApp.OnStateChangedListener { state ->
        L.debug("app state: {}", state)
        if (state == VipNetApp.State.INITIALIZED) {
            runOnUiThread(::openMain)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivitySplashBinding.inflate(layoutInflater).root)
        app.addListener(stateListener)
        app.init()
    }

    override fun onDestroy() {
        app.removeListener(stateListener)
        super.onDestroy()
    }

    private fun openMain() {
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
