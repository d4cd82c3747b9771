/*
 * Shows a progress screen while the VPN comes up, then closes itself whether or not activation is
 * seen. onDestroy disposes the wait and unregisters the locale receiver.
 */
package ru.meldator.vipnetcomm.application

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import ru.meldator.vipnetcomm.R
import ru.meldator.vipnetcomm.baseActivity.BaseActivity
import ru.meldator.vipnetcomm.client_integration.VipnetActivatedInfo
import ru.meldator.vipnetcomm.ui_common.view.TripleProgressDrawable

class StartVpnActivity : BaseActivity() {

    /**
     * Held so onDestroy can dispose it, which drops the pending finish if the activity is
     * destroyed first.
     */
    private var waitingForActivation: Disposable? = null

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, StartVpnActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_vpn)

        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.indeterminateDrawable = TripleProgressDrawable()

        // filter passes only true values, and take ends the stream after 2000 ms, so first emits
        // the first true or false on timeout. For example, activation at 500 ms gives true at 500
        // ms and finish at about 2500 ms. No activation gives false at 2000 ms and finish at about
        // 4000 ms. Errors also finish.
        waitingForActivation = VipnetActivatedInfo.getInstance(this)
            .isVipnetActiveSticky()
            .observeOn(Schedulers.computation())
            .filter { it } // Ждем активации
            .take(2000, TimeUnit.MILLISECONDS) // Ждем 2 сек
            .first(false)
            .delay(2000, TimeUnit.MILLISECONDS) // Ждем еще 2 сек
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                finish()
            }, {
                finish()
            })

        registerReceiver(
            translateReceiver,
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )
    }

    override fun onDestroy() {
        unregisterReceiver(translateReceiver)
        waitingForActivation?.dispose()
        super.onDestroy()
    }

    /**
     * Initialized during construction, before onCreate, so it already exists when onCreate
     * registers it.
     */
    private val translateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // setText with the resource id resolves the string in the new locale.
            findViewById<TextView?>(R.id.textLabel)?.setText(R.string.vpn_activation)
        }
    }
}
