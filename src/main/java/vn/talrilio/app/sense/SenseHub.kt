/*
 * Holds process-wide state for scam-signal detection: a GateEngine whose call and fired-alert
 * state is saved as JSON in shared preferences, and an on-disk EventQueue that posts batches
 * through a signed Api. init must run first, because app and queue are lateinit and every other
 * member reads them. All engine access goes through withEngine, which holds a mutex, restores
 * saved state on first use, runs the caller's block, then persists. Submitted events are queued
 * per circle and member and flushed at once, and anything left unsent schedules a JobScheduler
 * retry.
 */
package vn.talrilio.app.sense

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import vn.talrilio.app.MainActivity
import vn.talrilio.app.data.Stage
import vn.talrilio.app.R
import vn.talrilio.app.crypto.DeviceKeys
import vn.talrilio.app.net.Api
import vn.talrilio.app.net.Session
import vn.talrilio.app.sync.SyncService
import java.io.File
import vn.talrilio.app.sense.KnownApps.BANK_APPS
import vn.talrilio.app.sense.KnownApps.OFFICIAL_STORES
import vn.talrilio.app.sense.KnownApps.REMOTE_CONTROL_APPS

/**
 * Engine + hàng đợi event chung của cả tiến trình.
 */
object SenseHub {

    /**
     * Shared preferences file holding the engine snapshot under the key "engine".
     */
    private const val PREFS = "sentinel_sense_state"
    private const val OTP_GATE = "otp_redacted_during_unknown_call"
    private const val BANK_GATE = "bank_app_during_unknown_call"
    private val OTP_WORD = Regex("(?i)\\b(otp|mã xác (thực|nhận)|ma xac (thuc|nhan))\\b")
    private val OTP_CODE = Regex("\\b\\d{4,8}\\b")

    /**
     * Set once by init; reading app or queue before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var app: Context
    lateinit var queue: EventQueue
    /**
     * SupervisorJob keeps one failed launch from cancelling later launches in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises engine access, so restore, the block and persist never interleave between
     * coroutines.
     */
    private val engineLock = Mutex()
    val engine = GateEngine()
    /**
     * Set to true before restore runs, so a restore that returns early is not tried again in this
     * process.
     */
    private var restored = false

    /**
     * Counts whole minutes talked, from answer to end, or to now while the call is open. For
     * example, answered at 0 and ended at 185,000 ms gives 3 minutes, and a negative span becomes
     * 0.
     */
    private fun callEvent(call: UnknownCall, now: Long): SenseEvent {
        val talkedMin = ((call.endedAt ?: now) - call.answeredAt).coerceAtLeast(0L) / 60_000
        val callApp = call.app
        val what = if (callApp != null) {
            "Cuộc gọi " + (if (call.video) "video" else "thoại") + " qua " + callApp +
                " với người không có trong danh bạ / danh sách người nhà"
        } else if (call.outgoing) {
            "Cuộc gọi ĐI tới số không có trong danh bạ"
        } else {
            "Cuộc gọi đến từ số không có trong danh bạ"
        }
        return SenseEvent(
            "call", "call", call.label, "$what, đã nói $talkedMin phút",
            emptyList(), call.answeredAt, null,
        )
    }

    /**
     * A null call falls through to the generic unknown-number phrase.
     */
    private fun callVi(call: UnknownCall?): String {
        if (call?.app != null) {
            return "cuộc gọi " + (if (call.video) "video " else "") + call.app + " với người lạ"
        }
        if (call != null && call.outgoing) {
            return "cuộc gọi đi tới số lạ"
        }
        return "cuộc gọi với số lạ"
    }

    /** Thông báo khẩn tại máy người dùng cho các tình huống nguy hiểm đã biết. */
    private fun nudge(kind: String) {
        // Unknown kinds return here, before any channel or notification work.
        val (title, body) = when (kind) {
            "app_installed_after_unknown_call" -> Pair(
                "Bạn vừa cài app ngay sau cuộc gọi lạ",
                "Kẻ gian hay bảo cài app để chiếm tài khoản. Đừng mở app đó — người nhà đang được báo.",
            )
            "remote_app_installed" -> Pair(
                "Bạn vừa cài app điều khiển từ xa",
                "App này cho người khác thấy và bấm trên máy bạn. Nếu ai đó qua điện thoại bảo bạn cài, hãy gỡ ngay và gọi người nhà.",
            )
            "otp_redacted_during_unknown_call" -> Pair(
                "Đừng đọc mã OTP cho người đang gọi",
                "Ngân hàng, công an không bao giờ hỏi mã OTP. Người nhà đang được báo để gọi cho bạn.",
            )
            "bank_app_during_unknown_call" -> Pair(
                "Đang gọi với người lạ mà mở app ngân hàng?",
                "Dừng lại một chút. Đừng chuyển tiền theo lời người lạ — người nhà đang được báo để gọi cho bạn.",
            )
            else -> return
        }
        // The notification below targets the "sentinel_urgent" channel, so channels are ensured
        // first.
        SyncService.ensureChannels(app)
        val contentIntent = PendingIntent.getActivity(
            app, 0,
            Intent(app, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = Notification.Builder(app, "sentinel_urgent")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(Notification.BigTextStyle().bigText(body))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        // Without the notification permission, the notification is built but never posted.
        if (app.checkSelfPermission("android.permission.POST_NOTIFICATIONS") ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Each kind gets a fixed id in 5000..5999, so a repeated nudge replaces the earlier
            // one instead of stacking. floorMod keeps negative hash codes in range.
            app.getSystemService(NotificationManager::class.java)!!
                .notify(Math.floorMod(kind.hashCode(), 1000) + 5000, notification)
        }
    }

    /**
     * All events are enqueued before a single flush, so one network pass covers the whole batch.
     */
    private suspend fun submit(target: SenseConfig.Target, events: List<SenseEvent>) {
        if (events.isEmpty()) return
        for (event in events) {
            queue.enqueue(target.circleId, target.memberId, event)
        }
        // gửi còn sót → hẹn lại
        if (queue.flush() > 0) scheduleRetry()
        // Runs after every non-empty submit, whether or not the flush left anything.
        SyncService.start(app)
    }

    /**
     * The block is not suspending and runs while the lock is held. persist follows every block,
     * even one that only reads.
     */
    private suspend fun <T> withEngine(block: (GateEngine) -> T): T =
        engineLock.withLock {
            // Khôi phục trạng thái engine trước lần dùng đầu tiên của tiến trình.
            if (!restored) {
                restored = true
                restore()
            }
            val result = block(engine)
            persist()
            result
        }

    /**
     * Unknown channel ids fall back to the generic word for a message.
     */
    fun channelVi(channel: String): String = when (channel) {
        "messenger" -> "Messenger"
        "telegram" -> "Telegram"
        "sms" -> "SMS"
        "zalo" -> "Zalo"
        else -> "tin nhắn"
    }

    /**
     * Số có trong danh bạ máy không (chỉ đọc, hoàn toàn trên máy).
     * Không có quyền hoặc lỗi → false.
     */
    fun isInContacts(number: String): Boolean {
        if (app.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) !=
            PackageManager.PERMISSION_GRANTED
        ) return false
        // The number is URI-encoded so characters such as + or # survive as a path segment of the
        // PhoneLookup filter.
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number),
        )
        // A null cursor and any thrown error both give false.
        return try {
            app.contentResolver.query(
                uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null,
            )?.use { it.count > 0 } ?: false
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Gọi lại = không làm gì.
     */
    fun init(ctx: Context) {
        // Later calls keep the first context, queue and scorer.
        if (::app.isInitialized) return
        // Keeps the application context, so this long-lived object holds no activity.
        app = ctx.applicationContext
        val session = Session(app)
        val keys = DeviceKeys(app)
        val api = Api(session) { keys.sign(it) }
        // Events persist to a file in app storage, and the lambda posts each batch through the
        // signed api.
        queue = EventQueue(
            File(app.filesDir, "sense_queue.json"),
        ) { batch -> api.postEvents(batch) }
        // Mẫu tier-1 chạy tại máy; đọc/parse lỗi → giữ scorer mặc định.
        runCatching {
            val m = app.assets.open("tier1_model.json")
                .bufferedReader().use { it.readText() }
                .let { Tier1Model.parse(it) }
            // The scorer and the strict threshold come from one parsed model, so they are replaced
            // together or not at all.
            engine.scorer = m::score
            engine.strictThreshold = m.thresholdStrict
        }
    }

    private fun restore() {
        // A missing snapshot or unparsable JSON leaves the engine untouched. The return inside
        // runCatching exits restore itself.
        val s = runCatching {
            val saved = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("engine", null) ?: return
            JSONObject(saved)
        }.getOrNull() ?: return
        // persist writes null fields as JSONObject.NULL, so isNull maps them back to Kotlin null.
        val c = s.optJSONObject("call")?.let { o ->
            UnknownCall(
                id = o.getString("id"),
                label = o.getString("label"),
                answeredAt = o.getLong("answered_at"),
                endedAt = if (o.isNull("ended_at")) null else o.getLong("ended_at"),
                app = if (o.isNull("app")) null else o.optString("app"),
                outgoing = o.optBoolean("outgoing"),
                video = o.optBoolean("video"),
                sourceKey = if (o.isNull("source_key")) null else o.optString("source_key"),
            )
        }
        val fired = s.optJSONArray("fired")?.let {
            (0 until it.length()).map { i -> it.getString(i) }.toSet()
        } ?: emptySet()
        val remote = s.optJSONObject("remote")?.let { o ->
            o.keys().asSequence().associateWith { o.getLong(it) }
        } ?: emptyMap()
        val contextSent = s.optBoolean("context_sent")
        // Collections are cleared before filling, so restored state replaces anything already in
        // the engine instead of merging with it.
        engine.call = c
        engine.firedInCall.clear()
        engine.firedInCall.addAll(fired)
        engine.callContextSent = contextSent
        engine.remoteFired.clear()
        engine.remoteFired.putAll(remote)

        // Cuộc gọi thường (không qua app) còn mở khi khôi phục: máy đã rảnh → đóng.
        if (c != null && c.app == null && c.endedAt == null) {
            // Không có quyền đọc trạng thái máy hoặc lỗi → coi như đã rảnh.
            val idle = runCatching {
                app.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED ||
                    app.getSystemService(TelephonyManager::class.java)!!
                        .callState == TelephonyManager.CALL_STATE_IDLE
            }.getOrDefault(true)
            if (idle) {
                // The real end moment was never recorded, so the call is closed at the current
                // time.
                engine.onCallState(CallPhase.IDLE, System.currentTimeMillis())
            }
        }
    }

    fun persist() {
        // Read once, so the null check and the field writes below see the same call.
        val call = engine.call
        // Writes the whole state as one JSON string, and apply commits it asynchronously. With no
        // active call the "call" key is left out, which restore reads back as null.
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("engine", JSONObject()
                .put("fired", JSONArray(engine.firedInCall.toList()))
                .put("context_sent", engine.callContextSent)
                .put("remote", JSONObject(engine.remoteFired.toMap()))
                .apply {
                    if (call != null) put("call", JSONObject()
                        .put("id", call.id)
                        .put("label", call.label)
                        .put("answered_at", call.answeredAt)
                        .put("ended_at", call.endedAt ?: JSONObject.NULL)
                        .put("app", call.app ?: JSONObject.NULL)
                        .put("outgoing", call.outgoing)
                        .put("video", call.video)
                        .put("source_key", call.sourceKey ?: JSONObject.NULL))
                }.toString())
            .apply()
    }

    /**
     * Runs [block] in the caller's thread up to its first suspension, so engine updates apply in
     * the order the platform reports them; the rest continues on the IO scope.
     */
    private fun start(block: suspend () -> Unit) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
    }

    private fun contextEvent(e: GateEngine, at: Long): SenseEvent? = e.takeCallContext(at)?.let { callEvent(it, at) }

    /** Trạng thái máy (TelephonyManager.CALL_STATE_*) từ cảm biến cuộc gọi. */
    fun onCallState(state: Int, at: Long) {
        val phase = when (state) {
            TelephonyManager.CALL_STATE_RINGING -> CallPhase.RINGING
            TelephonyManager.CALL_STATE_OFFHOOK -> CallPhase.OFFHOOK
            else -> CallPhase.IDLE
        }
        start { withEngine { it.onCallState(phase, at) } }
    }

    /** Số gọi đến/gọi đi do dịch vụ sàng lọc thấy: hotline chính thức, số trong danh bạ, hay số lạ. */
    fun onScreened(number: String, outgoing: Boolean, at: Long) {
        val hotline = HOTLINE_BY_KEY[dialKey(number)]
        val screened = GateEngine.Screened(
            hotline?.org ?: number, hotline == null && !isInContacts(number), hotline != null, at,
        )
        start { withEngine { if (outgoing) it.outgoing = screened else it.incoming = screened } }
    }

    /** Tin nhắn trên thông báo của một app nhắn tin: che PII, chấm điểm, rồi áp luật tin nhắn. */
    fun onMessage(channel: String, sender: String?, text: String, at: Long) = start {
        val target = SenseConfig.target(app) ?: return@start
        val excerpt = redactPii(text).take(1500)
        val local = heuristicAnalysis(excerpt)
        val (decision, events) = withEngine { e ->
            val score = e.scorer?.invoke(excerpt)
            val d = when {
                // OTP trong lúc gọi với số lạ: giữ nội dung trên máy, chỉ báo cổng.
                OTP_WORD.containsMatchIn(text) && OTP_CODE.containsMatchIn(text) && e.withinAfter(at, 0L) ->
                    MessageDecision.Gate(excerpt)
                (score ?: 0.0) >= e.strictThreshold || local.stage >= Stage.S4 ->
                    MessageDecision.Upload(excerpt, local, score)
                else -> MessageDecision.Drop
            }
            val event = when (d) {
                is MessageDecision.Gate -> if (!e.firedInCall.add(OTP_GATE)) null else SenseEvent(
                    channel, "gate", sender, "Mã OTP đến qua ${channelVi(channel)} trong lúc ${callVi(e.call)}",
                    listOf(OTP_GATE), at, score,
                )
                is MessageDecision.Upload -> SenseEvent(channel, "message", sender, d.excerpt, emptyList(), at, d.score)
                MessageDecision.Drop -> null
            }
            d to listOfNotNull(event?.let { contextEvent(e, at) }, event)
        }
        if (decision is MessageDecision.Gate && events.isNotEmpty()) nudge(OTP_GATE)
        submit(target, events)
    }

    /** Một app vừa được cài; [installer] là gói đã cài nó (null nếu không rõ). */
    fun onAppInstalled(pkg: String, label: String, installer: String?, at: Long) = start {
        val target = SenseConfig.target(app) ?: return@start
        val remote = REMOTE_CONTROL_APPS[pkg]
        val events = withEngine { e ->
            val gate = when {
                remote != null -> "remote_app_installed"
                installer !in OFFICIAL_STORES && e.withinAfter(at, 1_800_000L) && e.firedInCall.add("install:$pkg") ->
                    "app_installed_after_unknown_call"
                else -> return@withEngine null
            }
            listOfNotNull(contextEvent(e, at), SenseEvent("app_install", "install", remote ?: label, null, listOf(gate), at, null))
        } ?: return@start
        nudge(events.last().gates[0])
        submit(target, events)
    }

    /** Một app ngân hàng vừa lên màn hình. */
    fun onBankApp(pkg: String, at: Long) = start {
        val target = SenseConfig.target(app) ?: return@start
        val name = BANK_APPS[pkg] ?: return@start
        val events = withEngine { e ->
            if (!e.withinAfter(at, 0L) || !e.firedInCall.add(BANK_GATE)) return@withEngine null
            listOfNotNull(
                contextEvent(e, at),
                SenseEvent("system", "gate", name, "Mở $name trong lúc ${callVi(e.call)}", listOf(BANK_GATE), at, null),
            )
        } ?: return@start
        nudge(BANK_GATE)
        submit(target, events)
    }

    /** Cuộc gọi qua app OTT thấy trên thông báo: bắt đầu khi đã nối máy, kết thúc khi thông báo mất. */
    fun onOttCall(key: String, appName: String, label: String, video: Boolean, state: OttCallState, at: Long) {
        val known = state == OttCallState.CONNECTED && isInContacts(label)
        start {
            withEngine { e ->
                val call = e.call
                if (state == OttCallState.CONNECTED && !known) {
                    e.startCall(UnknownCall("ott-$at", label, at, app = appName, video = video, sourceKey = key))
                } else if (state == OttCallState.NOT_CALL && call?.sourceKey == key && call.endedAt == null) {
                    e.call = call.copy(endedAt = at)
                    e.ottEndedAt[appName] = at
                }
            }
        }
    }

    /** Đẩy hàng đợi lên máy chủ; còn sót → hẹn lại. */
    fun flush() {
        // Runs on the IO scope, so the caller returns at once.
        scope.launch {
            if (queue.flush() > 0) scheduleRetry()
        }
    }

    /**
     * Job 4201 runs SenseFlushJob no sooner than 30 seconds later, once any network is available,
     * backing off exponentially from 30 seconds.
     */
    internal fun scheduleRetry() {
        val js = app.getSystemService(JobScheduler::class.java)!!
        // A job that is already pending is kept, so repeated failures do not push its start time
        // back.
        if (js.getPendingJob(4201) != null) return
        js.schedule(
            JobInfo.Builder(4201, ComponentName(app, SenseFlushJob::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(30_000)
                .setBackoffCriteria(30_000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build()
        )
    }
}
