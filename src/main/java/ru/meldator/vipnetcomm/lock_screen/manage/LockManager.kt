/*
 * Keeps the app-wide locked state and enforces it through activity lifecycle callbacks. init
 * stores the preference store and the two activity filters, registers the callbacks and starts
 * locked whenever a password exists. The callbacks count started activities. When the count falls
 * to zero, a timer of autolockTimeout milliseconds calls lock, and any later start cancels it.
 * While locked, each activity start that isn't exempt opens LockScreenActivity. unlock clears the
 * state after a password check, limited by a persisted count of failed attempts.
 */
package ru.meldator.vipnetcomm.lock_screen.manage

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.slf4j.LoggerFactory
import ru.meldator.vipnetcomm.lock_screen.LockScreenActivity
import ru.meldator.vipnetcomm.lock_screen.R

object LockManager {
    private val L = LoggerFactory.getLogger(LockManager::class.java.simpleName)
    /**
     * Once the persisted failure count reaches this value, unlock returns false without checking
     * the password.
     */
    const val MAX_UNLOCK_ATTEMPTS = 10

    /**
     * Held in memory only, so a new process takes its initial value from init rather than from
     * storage.
     */
    private val isLocked = AtomicBoolean(false)
    private lateinit var lockPreferences: LockPreferences
    /**
     * Activities matching these classes, subclasses included since isInstance is used, are never
     * counted, never redirected and never cancel a pending lock timer.
     */
    private lateinit var ignoreLockActivities: List<Class<out Activity>>
    /**
     * Activities matching these classes are counted but never redirected to the lock screen.
     */
    private lateinit var selfManagedLockScreenActivities: List<Class<out Activity>>

    private val callback = object : Application.ActivityLifecycleCallbacks {
        // Number of started activities that aren't ignored; zero means no such activity is
        // visible.
        private val startedCounter = AtomicInteger(0)
        // Pending auto-lock countdown; null until the first one is scheduled.
        private var lockTimer: Disposable? = null

        override fun onActivityStarted(activity: Activity) {
            if (ignoreLockActivities.any { it.isInstance(activity) }) {
                return
            }

            val startedActivities = startedCounter.incrementAndGet()
            L.debug("started activities count: $startedActivities")

            // Coming back within the timeout cancels the lock: with 60000 ms, a stop at 0 s and a
            // start at 30 s keep the app unlocked.
            if (lockTimer != null) {
                lockTimer!!.dispose()
                L.debug("disposing lock timer")
            }

            if (activity !is LockScreenActivity
                    && isLocked.get()
                    && selfManagedLockScreenActivities.none { it.isInstance(activity) }) {

                L.debug("start lock screen activity")
                LockScreenActivity.start(activity)
                @Suppress("DEPRECATION")
                activity.overridePendingTransition(R.anim.nothing, R.anim.nothing)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (ignoreLockActivities.any { it.isInstance(activity) }) {
                return
            }

            val startedActivities = startedCounter.decrementAndGet()
            L.debug("started activities count: $startedActivities")

            // Only reaching zero while a password exists and the app is unlocked schedules a
            // timer, so backgrounding an already locked app does nothing.
            if (startedActivities == 0 && AuthManager.isPasswordSet(activity) && !isLocked.get()) {
                val lockPeriod = autolockTimeout
                // The timer captures the application context instead of the stopped activity.
                val appContext = activity.applicationContext
                L.debug("started activities count: $startedActivities, starting lock timer in $lockPeriod ms")
                // After the delay the flag is set on the main thread; the lock screen itself
                // appears only on the next onActivityStarted.
                lockTimer = Single.timer(lockPeriod, TimeUnit.MILLISECONDS)
                        .ignoreElement()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action { lock(appContext, "by timer") })
            }
        }

        // Applied on creation, resume and pause, so a changed hideContent setting reaches each
        // activity at its next lifecycle event.
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            setupSecureFlag(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            setupSecureFlag(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            setupSecureFlag(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /**
     * Must run before lock, unlock or the settings properties, which read the lateinit fields.
     */
    fun init(context: Context,
             ignoreLockActivities: Collection<Class<out Activity>>,
             selfManagedLockScreenActivities: Collection<Class<out Activity>>) {
        L.debug("init LockManager, " +
                "ignore lock activities: ${ignoreLockActivities.map { it.simpleName }}, " +
                "self managed lock screen activities: ${selfManagedLockScreenActivities.map { it.simpleName }}")
        lockPreferences = LockPreferences(context)
        // toList makes new lists, so later changes to the caller's collections don't affect
        // filtering.
        this.ignoreLockActivities = ignoreLockActivities.toList()
        this.selfManagedLockScreenActivities = selfManagedLockScreenActivities.toList()

        val applicationContext = context.applicationContext as Application
        applicationContext.registerActivityLifecycleCallbacks(callback)
        // Starting locked whenever a password exists means a fresh process shows the lock screen
        // first.
        isLocked.set(AuthManager.isPasswordSet(context))
    }

    /**
     * Only sets the flag and shows nothing; without a password the request is ignored.
     */
    fun lock(context: Context, reason: String? = null) {
        L.debug("lock: \"$reason\"")
        if (!AuthManager.isPasswordSet(context)) {
            L.debug("password is not set. lock denied")
            return
        }

        isLocked.set(true)
    }

    /**
     * Checks run in order: already unlocked, no password set, attempt limit, then the password
     * itself.
     */
    fun unlock(context: Context, password: String): Boolean {
        L.debug("unlock")
        if (!isLocked.get()) {
            L.debug("already unlocked")
            return true
        }

        if (!AuthManager.isPasswordSet(context)) {
            isLocked.set(false)
            L.debug("unlocked by \"password not set\"")
            return true
        }

        // After 10 failures even the correct password returns false; in this object only a
        // successful check clears the count.
        if (unlockAttempts >= MAX_UNLOCK_ATTEMPTS) {
            L.debug("max unlock attempts")
            return false
        }

        val result = AuthManager.checkPassword(context, password)

        if (result) {
            isLocked.set(false)
            lockPreferences.clearUnlockAttempts()
            L.debug("unlock is succeed")
            return true
        }

        // A wrong password adds one to the persisted count, so 3 becomes 4.
        lockPreferences.incrementUnlockAttempts()
        return false
    }

    fun isLocked(): Boolean {
        return isLocked.get()
    }

    var hideContent: Boolean
        get() = lockPreferences.hideContent
        set(value) {
            lockPreferences.hideContent = value
        }

    /**
     * In milliseconds; read when the last activity stops, so a change affects only the next timer.
     */
    var autolockTimeout: Long
        get() = lockPreferences.autoLockTimeout
        set(value) {
            lockPreferences.autoLockTimeout = value
        }

    val unlockAttempts: Int
        get() = lockPreferences.unlockAttempts

    /**
     * FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
     */
    fun setupSecureFlag(activity: Activity) {
        if (hideContent) {
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
