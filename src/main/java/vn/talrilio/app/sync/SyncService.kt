/*
 * Background service that keeps the circle's realtime connection while family events are open, so
 * changes reach the user as notifications (through Push) when the app is not on screen. Each
 * realtime join triggers a snapshot; once nothing is open any more the service stops itself.
 */
package vn.talrilio.app.sync

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import vn.talrilio.app.crypto.DeviceKeys
import vn.talrilio.app.net.Api
import vn.talrilio.app.net.RealtimeClient
import vn.talrilio.app.net.Session

class SyncService : Service() {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val names: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
    @Volatile var me = ""
    @Volatile var canApprove = false
    @Volatile var topic: String? = null
    @Volatile var connected = false
    private var realtime: RealtimeClient? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        load()
        if (realtime == null) {
            val keys = DeviceKeys(this)
            val api = Api(Session(this)) { keys.sign(it) }
            realtime = RealtimeClient(
                api, scope, { topic }, ::onEvent, { scope.launch { resync(api) } },
                { connected = it }, { stopSelf() },
            ).also { it.start() }
            // No snapshot saved yet: fetch one, so the socket learns its topic.
            if (topic == null) scope.launch { resync(api) }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        realtime?.stop()
        scope.cancel()
        super.onDestroy()
    }

    private fun load() {
        val p = getSharedPreferences(Push.PREFS, MODE_PRIVATE)
        topic = p.getString("topic", null)
        canApprove = p.getBoolean("can_approve", false)
        p.getString("names", null)?.let { JSONObject(it) }?.let { o -> o.keys().forEach { names[it] = o.getString(it) } }
        val s = getSharedPreferences("sentinel_session", MODE_PRIVATE)
        me = s.getString("member_${s.getString("circle_id", null)}", null) ?: ""
    }

    private suspend fun resync(api: Api) {
        val circleId = getSharedPreferences("sentinel_session", MODE_PRIVATE).getString("circle_id", null) ?: return
        val r = runCatching { api.call("circle-snapshot", JSONObject().put("circle_id", circleId)) }.getOrNull() ?: return
        Push.fromSnapshot(this, r)
        load()
        if (!getSharedPreferences(Push.PREFS, MODE_PRIVATE).getBoolean("open", false)) stopSelf()
    }

    /**
     * One realtime record.
     * The same notification path as the LiveStore branch, with no state updates: names
     * is changed in place, so it must be a mutable map, and a missing id or
     * display_name throws instead of storing an empty string.
     */
    fun onEvent(record: JSONObject) {
        if (record.optString("type") == "member.updated") {
            record.optJSONObject("member")?.let { member ->
                names[member.getString("id")] = member.getString("display_name")
            }
        }
        // The service itself is the context passed to Push.post.
        Push.itemFromEvent(record, me, names, canApprove)?.let { eventItem ->
            Push.post(this, eventItem)
        }
    }

    companion object {
        const val URGENT = "sentinel_urgent"
        const val FAMILY = "sentinel_family"

        fun ensureChannels(ctx: Context) {
            ctx.getSystemService(NotificationManager::class.java)!!.createNotificationChannels(listOf(
                NotificationChannel(URGENT, "Cảnh báo khẩn", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(FAMILY, "Tin từ gia đình", NotificationManager.IMPORTANCE_DEFAULT),
            ))
        }

        /** Starts (or keeps) the background sync; refused starts from the background are ignored. */
        fun start(ctx: Context) {
            runCatching { ctx.startService(Intent(ctx, SyncService::class.java)) }
        }
    }
}
