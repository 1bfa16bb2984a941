/*
 * Runs RealtimeClient against a MockWebServer socket that answers a join frame with an ok reply
 * and then one change record, then checks the join's topic, the token it carried and the delivered
 * record. The latch needs two counts: one comes from the record callback and one from the fifth
 * constructor argument. The client's work runs on an IO scope, so the test blocks on the latch for
 * up to 10 seconds and only then stops everything and asserts.
 */
package vn.talrilio.app.net

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealtimeClientTest {
    @Test fun joinsChannelAndDeliversChangeRecords() {
        var join: JSONObject? = null
        val server = MockWebServer()
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val f = JSONObject(text)
                // Any frame that is not a join is ignored.
                if (f.getString("event") != "phx_join") return
                join = f
                // The reply echoes the join's topic and ref with status ok.
                webSocket.send(JSONObject().put("topic", f.getString("topic")).put("event", "phx_reply")
                    .put("payload", JSONObject().put("status", "ok")).put("ref", f.getString("ref")).toString())
                // The record sits under payload, then data, then record; the final assertion
                // expects the callback to receive only that inner object.
                webSocket.send(JSONObject().put("topic", f.getString("topic")).put("event", "postgres_changes")
                    .put("payload", JSONObject().put("data", JSONObject().put("record", JSONObject().put("type", "sim.step")))).toString())
            }
            // Answers a close from the client with the normal code 1000.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        }))
        server.start()
        val session = Session(RuntimeEnvironment.getApplication())
        // Only an access token and its expiry are stored, valid for an hour.
        session.p.edit().putString("access_token", "a1").putLong("expires_at", System.currentTimeMillis() / 1000 + 3600).apply()
        val api = Api(session) { "" }
        Api::class.java.getDeclaredField("url").apply { isAccessible = true }.set(api, server.url("").toString().trimEnd('/'))
        val got = CountDownLatch(2)
        val records = mutableListOf<JSONObject>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The topic lambda gives circle:c1, and the join frame must carry it with a realtime:
        // prefix.
        val rt = RealtimeClient(api, scope, { "circle:c1" }, { records += it; got.countDown() }, { got.countDown() }, {}, {})
        rt.start()
        assertTrue(got.await(10, TimeUnit.SECONDS))
        // join and records are read only after shutdown, from values captured while the socket was
        // open.
        rt.stop(); scope.cancel(); server.shutdown()
        assertEquals("realtime:circle:c1", join!!.getString("topic"))
        assertEquals("a1", join!!.getJSONObject("payload").getString("access_token"))
        assertEquals("sim.step", records.single().getString("type"))
    }
}
