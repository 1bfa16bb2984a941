/*
 * Keeps one WebSocket to a Realtime v1 endpoint open for the topic that topicProvider returns,
 * passing change records to onEvent and link state to onStatus. start runs a loop that connects
 * whenever no socket exists, then every 25 seconds tears down a stuck join or a stale topic, or
 * else sends a heartbeat and a fresh access token. Listener callbacks compare their socket with
 * the current ws, so frames from old sockets are ignored. Every loss goes through dropAndRetry,
 * which clears the shared state and schedules a delayed reconnect.
 */
package vn.talrilio.app.net

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * OkHttp-backed client for the Realtime v1 JSON protocol.
 * Reconnects with exponential backoff.
 */
class RealtimeClient(
    private val api: Api,
    private val scope: CoroutineScope,
    private val topicProvider: () -> String?,
    private val onEvent: (JSONObject) -> Unit,
    private val onResync: () -> Unit,
    private val onStatus: (Boolean) -> Unit,
    private val onRejected: () -> Unit,
) {
    @Volatile private var ws: WebSocket? = null
    private val connecting = AtomicBoolean(false)
    @Volatile private var stopped = false
    @Volatile private var backoffMs = 1_000L
    private var ref = 0
    @Volatile private var joined = false
    @Volatile private var topic = ""
    @Volatile private var openedAt = 0L
    private var loop: Job? = null

    private suspend fun connect() {
        // The connecting compare-and-set lets only one caller at a time build a socket, and the
        // finally block clears it even on the early returns below.
        if (stopped || ws != null) return
        if (!connecting.compareAndSet(false, true)) return
        try {
            // With no topic or no token, no socket is created and the start loop tries again on
            // its next 25 s pass.
            val target = topicProvider() ?: return
            val token = runCatching { api.token() }.getOrNull() ?: return
            topic = "realtime:$target"
            val base = api.url.replaceFirst("https://", "wss://")
                .replaceFirst("http://", "ws://")
            val url = "$base/realtime/v1/websocket?apikey=${api.anonKey}&vsn=1.0.0"
            val req = Request.Builder().url(url).build()
            // Stays zero until onOpen runs for this socket, so the watchdog does not time a join
            // before the handshake completes.
            openedAt = 0L
            ws = api.http.newWebSocket(req, Listener(token))
        } finally {
            connecting.set(false)
        }
    }

    /** Tears down the socket if it is still the current one and schedules a reconnect with backoff. */
    fun dropAndRetry(socket: WebSocket, why: String, minDelayMs: Long = 0) {
        synchronized(this) {
            // The identity check under the lock means that when one socket reports both a failure
            // and a close, only the first report tears it down and schedules a retry.
            if (socket !== ws) return
            ws = null
            joined = false
            openedAt = 0L
            socket.cancel()
            onStatus(false)
            if (stopped) return
            // Backoff doubles from 1 s to 2, 4, 8 and 16 s, then stops at 30 s. minDelayMs can
            // raise a single wait, so with backoff at 1 s a failure with minDelayMs 3000 waits 3
            // s.
            val waitMs = max(backoffMs, minDelayMs)
            backoffMs = (backoffMs * 2).coerceAtMost(30_000L)
            android.util.Log.i("Realtime", "mất kênh ($why) — thử lại sau ${waitMs / 1000} s")
            scope.launch {
                delay(waitMs)
                connect()
            }
        }
    }

    /** Sends one protocol frame with the next message ref. */
    fun send(socket: WebSocket, topic: String, event: String, payload: JSONObject, join: Boolean) {
        // The counter is bumped under the lock because the loop coroutine and the OkHttp listener
        // thread both send, and each frame needs a distinct ref.
        val msgRef = synchronized(this) { (++ref).toString() }
        val msg = JSONObject()
            .put("topic", topic)
            .put("event", event)
            .put("payload", payload)
            .put("ref", msgRef)
        if (join) {
            msg.put("join_ref", msgRef)
        }
        socket.send(msg.toString())
    }

    private inner class Listener(private val token: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A successful handshake resets backoff, so the next loss waits only 1 s again.
            backoffMs = 1_000L
            onStatus(true)
            // Joins the channel with the access token; the server's ok reply marks it joined.
            send(webSocket, topic, "phx_join", JSONObject().put("access_token", token), true)
            // Only the current socket arms the join-timeout watchdog
            // (this listener may be a stale one from a dropped socket).
            if (webSocket === ws) openedAt = System.currentTimeMillis()
        }
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Frames from a socket that is no longer current are dropped.
            if (webSocket !== ws) return
            runCatching {
                val root = JSONObject(text)
                val event = root.optString("event")
                if (event == "postgres_changes") {
                    // Accepts the record under payload.data.record, under payload.data, or under
                    // payload itself, whichever is present first.
                    val data = root.optJSONObject("payload")?.optJSONObject("data")
                        ?: root.optJSONObject("payload")
                    val record = data?.optJSONObject("record") ?: data
                    record?.let { onEvent(it) }
                } else if (event == "phx_reply") {
                    val status = root.optJSONObject("payload")?.optString("status")
                    // Only the first ok reply after a connect marks the channel joined and
                    // triggers onResync. Later ok replies are ignored until dropAndRetry clears
                    // joined.
                    if (status == "ok" && !joined) {
                        joined = true
                        backoffMs = 1_000L
                        scope.launch { onResync() }
                    } else if (status == "error") {
                        onRejected()
                    }
                } else if (event == "system") {
                    val status = root.optJSONObject("payload")?.optString("status")
                    if (status == "error" || status == "ok") {
                        if (status == "error") dropAndRetry(webSocket, "system error", 0L)
                    }
                }
            }
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (webSocket !== ws) return
            // openedAt is non-zero only after onOpen ran for this socket, so a socket that had
            // opened waits at least 3 s before reconnecting. A failed handshake uses the plain
            // backoff.
            val wasLive = openedAt > 0L
            dropAndRetry(webSocket, "${t.message}", if (wasLive) 3_000L else 0L)
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket !== ws) return
            // Closing and closed both route here. For the same socket, whichever arrives second is
            // a no-op because ws has already been cleared.
            dropAndRetry(webSocket, "closing $code", 0L)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (webSocket !== ws) return
            dropAndRetry(webSocket, "closed $code", 0L)
        }
    }

    /** Idempotent — safe to call repeatedly. */
    fun start() {
        stopped = false
        // A repeated call while the loop is alive only clears stopped.
        if (loop?.isActive == true) return
        loop = scope.launch {
            while (isActive && !stopped) {
                if (ws == null) connect()
                delay(25_000L)
                // Watchdog: a handshake that connected but never got phx_reply,
                // or a socket whose topic went stale, gets torn down and
                // re-established instead of silently never joining.
                ws?.let { socket ->
                    if (!joined && openedAt > 0 &&
                        System.currentTimeMillis() - openedAt > 15_000L
                    ) {
                        dropAndRetry(socket, "join timeout", 0L)
                        return@let
                    }
                    if (joined) {
                        val want = topicProvider()
                        // A changed topic forces a fresh socket, which connect subscribes to the
                        // new topic.
                        if (want != null && "realtime:$want" != topic) {
                            dropAndRetry(socket, "topic changed", 0L)
                            return@let
                        }
                    }
                    if (joined) {
                        // Sends a heartbeat on the "phoenix" topic and then a refreshed token.
                        // runCatching makes a failing api.token() skip only the token frame.
                        send(socket, "phoenix", "heartbeat", JSONObject(), false)
                        runCatching {
                            send(
                                socket,
                                topic,
                                "access_token",
                                JSONObject().put("access_token", api.token()),
                                false,
                            )
                        }
                    }
                }
            }
        }
    }

    fun stop() {
        stopped = true
        loop?.cancel()
        loop = null
        // ws is cleared before close, so the listener's identity checks ignore this socket's
        // closing callbacks, and no retry is scheduled.
        val socket = ws
        ws = null
        socket?.close(1000, "bye")
        joined = false
        onStatus(false)
    }
}
