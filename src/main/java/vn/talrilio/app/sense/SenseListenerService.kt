/*
 * Notification listener that feeds SenseHub while Sense is on: messages of known messaging apps,
 * call notifications of OTT apps, phone call states, app installs and bank apps opened during a
 * call. Everything stays on the device until SenseHub's rules decide to report it.
 */
package vn.talrilio.app.sense

import android.Manifest
import android.app.Notification
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.talrilio.app.data.granted
import vn.talrilio.app.sense.KnownApps.BANK_APPS
import vn.talrilio.app.sense.KnownApps.MESSAGING_APPS
import vn.talrilio.app.sense.KnownApps.OTT_CALL_APPS

class SenseListenerService : NotificationListenerService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var phone: Any? = null
    private var installs: BroadcastReceiver? = null
    private var bankWatch: Job? = null

    override fun onListenerConnected() {
        SenseHub.init(this)
        if (SenseConfig.target(this) != null) {
            registerSensors()
            catchUpInstalls()
            catchUpOttCalls()
        } else {
            unregisterSensors()
        }
    }

    override fun onListenerDisconnected() = unregisterSensors()

    override fun onDestroy() {
        unregisterSensors()
        scope.cancel()
        super.onDestroy()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        SenseHub.init(this)
        val n = sbn.notification
        if (ottCall(sbn, removed = false)) return
        val channel = MESSAGING_APPS[sbn.packageName] ?: return
        val text = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: n.extras.getCharSequence(Notification.EXTRA_TEXT) ?: return
        SenseHub.onMessage(channel, n.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(), text.toString(), sbn.postTime)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        ottCall(sbn, removed = true)
    }

    /** Call-style notification of an OTT app: ringing, connected (shows a timer) or gone. */
    private fun ottCall(sbn: StatusBarNotification, removed: Boolean): Boolean {
        val app = OTT_CALL_APPS[sbn.packageName] ?: return false
        val n = sbn.notification
        if (n.category != Notification.CATEGORY_CALL) return false
        val state = when {
            removed -> OttCallState.NOT_CALL
            n.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER) -> OttCallState.CONNECTED
            else -> OttCallState.RINGING
        }
        val title = n.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: app
        val video = n.extras.getCharSequence(Notification.EXTRA_TEXT)?.contains("video", ignoreCase = true) == true
        val now = System.currentTimeMillis()
        SenseHub.onOttCall(sbn.key, app, title, video, state, now)
        if (state == OttCallState.CONNECTED) watchBankApps()
        return true
    }

    private fun onCallState(state: Int) {
        SenseHub.onCallState(state, System.currentTimeMillis())
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) watchBankApps()
    }

    fun registerSensors() {
        if (phone == null && granted(this, Manifest.permission.READ_PHONE_STATE)) {
            val tm = getSystemService(TelephonyManager::class.java)!!
            phone = if (Build.VERSION.SDK_INT >= 31) {
                object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                    override fun onCallStateChanged(state: Int) = onCallState(state)
                }.also { tm.registerTelephonyCallback(mainExecutor, it) }
            } else {
                @Suppress("DEPRECATION")
                object : PhoneStateListener() {
                    @Deprecated("Deprecated in Java")
                    override fun onCallStateChanged(state: Int, number: String?) = onCallState(state)
                }.also { tm.listen(it, PhoneStateListener.LISTEN_CALL_STATE) }
            }
        }
        if (installs == null) {
            installs = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = catchUpInstalls()
            }.also { registerReceiver(it, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }) }
        }
    }

    fun unregisterSensors() {
        val tm = getSystemService(TelephonyManager::class.java)
        when (val p = phone) {
            is PhoneStateListener -> @Suppress("DEPRECATION") tm?.listen(p, PhoneStateListener.LISTEN_NONE)
            is TelephonyCallback -> if (Build.VERSION.SDK_INT >= 31) tm?.unregisterTelephonyCallback(p)
        }
        phone = null
        installs?.let { unregisterReceiver(it) }
        installs = null
        bankWatch?.cancel()
    }

    /** Reports apps installed since the last check (none on the first run). */
    fun catchUpInstalls() {
        val prefs = getSharedPreferences("sentinel_sense_state", MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val since = prefs.getLong("installs_checked_at", now)
        prefs.edit().putLong("installs_checked_at", now).apply()
        for (p in packageManager.getInstalledPackages(0)) {
            if (p.firstInstallTime <= since) continue
            val installer = runCatching {
                if (Build.VERSION.SDK_INT >= 30) packageManager.getInstallSourceInfo(p.packageName).installingPackageName
                else @Suppress("DEPRECATION") packageManager.getInstallerPackageName(p.packageName)
            }.getOrNull()
            val label = p.applicationInfo?.loadLabel(packageManager)?.toString() ?: p.packageName
            SenseHub.onAppInstalled(p.packageName, label, installer, p.firstInstallTime)
        }
    }

    /** Picks up OTT calls already showing when the listener connects. */
    fun catchUpOttCalls() {
        runCatching { activeNotifications }.getOrNull()?.forEach { ottCall(it, removed = false) }
    }

    /** While a call is on, checks every few seconds which app came to the front. */
    fun watchBankApps() {
        if (bankWatch?.isActive == true) return
        val usage = getSystemService(UsageStatsManager::class.java) ?: return
        bankWatch = scope.launch {
            while (SenseHub.engine.phase == CallPhase.OFFHOOK || SenseHub.engine.call?.let { it.app != null && it.endedAt == null } == true) {
                val now = System.currentTimeMillis()
                val events = usage.queryEvents(now - 5_000L, now)
                val e = UsageEvents.Event()
                while (events.hasNextEvent()) {
                    events.getNextEvent(e)
                    @Suppress("DEPRECATION")
                    if (e.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND && e.packageName in BANK_APPS) {
                        SenseHub.onBankApp(e.packageName, e.timeStamp)
                    }
                }
                delay(3_000L)
            }
        }
    }
}
