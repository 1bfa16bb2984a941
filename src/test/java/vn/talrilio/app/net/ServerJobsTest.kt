/*
 * Runs the app's Api, AccountRepo and LiveStore against the shared TestServer in two tests. The
 * first signs in by emailed code and checks that a forced expiry makes the next call rotate the
 * refresh token. The second builds a two-member family and checks that an event posted by one
 * member reaches the other member's LiveStore as an alert through realtime. Every email and phone
 * tag carries the run's nanoTime stamp, so repeated runs against the same server never reuse an
 * account.
 */
package vn.talrilio.app.net

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.otherPhone

/** Issue 3's jobs: the app's own Api, AccountRepo and LiveStore against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.server
    /**
     * Taken once per test instance and appended to emails and phone tags, so each run creates new
     * accounts on the server.
     */
    private val run = System.nanoTime()

    /**
     * Passes the tag plus the run stamp to otherPhone, so each call in a run gets a distinct tag.
     */
    private fun phone(tag: String) = otherPhone("$tag$run")

    /**
     * Requests a code, reads it back through the server's lastCode and verifies it, then saves a
     * profile; the !! fails the test if the server recorded no code for that email.
     */
    private suspend fun AccountRepo.signUp(email: String, name: String) {
        api.sendEmailOtp(email)
        api.verifyEmailOtp(email, server.lastCode(email)!!)
        api.call("profile-upsert", JSONObject().put("full_name", name).put("phone", "0901234567"))
    }

    @Test fun signInByEmailCodeThenRefreshToken() = runBlocking {
        val repo = phone("s")
        val email = "s$run@test.vn"
        repo.api.sendEmailOtp(email)
        // Picks a code that cannot be the real one: 111111 when the real code is 000000, otherwise
        // 000000, so this attempt always fails.
        val wrong = runCatching { repo.api.verifyEmailOtp(email, if (server.lastCode(email) == "000000") "111111" else "000000") }
        assertTrue((wrong.exceptionOrNull() as ApiError).messageVi.contains("Mã không đúng"))
        // A rejected code must leave no refresh token stored.
        assertEquals(null, repo.session.p.getString("refresh_token", null))
        repo.api.verifyEmailOtp(email, server.lastCode(email)!!)
        val first = repo.session.p.getString("refresh_token", null)!!
        // An expiry of 0 lies in the past, so the session counts as expired; commit writes
        // synchronously, so the next call already sees it.
        repo.session.p.edit().putLong("expires_at", 0L).commit()
        repo.api.call("profile-get", JSONObject()) // refreshes first: the token has "expired"
        assertNotEquals(first, repo.session.p.getString("refresh_token", null))
    }

    @Test fun changeByOneMemberReachesAnotherStoreThroughRealtime() {
        val a = phone("a"); val b = phone("b")
        val ready = runBlocking {
            a.signUp("a$run@test.vn", "Lê Văn An")
            val code = a.createFamily("Nhà Lê", "An", "con", "35_54")
            b.signUp("b$run@test.vn", "Lê Thị Bình")
            b.joinFamily(code, "Bình", "mẹ", "55_plus", false)
            val cid = a.session.circleId!!
            // Finds the joining member by its pending status; first throws if no member is
            // pending, which means the join did not register.
            val pending = a.api.call("circle-snapshot", JSONObject().put("circle_id", cid)).getJSONArray("members")
                .let { m -> (0 until m.length()).map { m.getJSONObject(it) } }.first { it.getString("status") == "pending" }
            a.api.call("approve-member", JSONObject().put("circle_id", cid).put("target_member_id", pending.getString("id")).put("approve", true))
            // Member b sets PIN, confirmation and duress codes before resolve; getOrThrow surfaces
            // a failed setup, and the cast below throws if resolve returns any gate other than
            // Ready.
            b.setupAccount("2468", "2468", "1357").getOrThrow()
            b.resolve() as Gate.Ready
        }
        // Realtime store for member b on an IO scope, with an empty initial array and a no-op
        // callback; the finally block below closes it.
        val store = LiveStore(b.api, b.keys, CoroutineScope(Dispatchers.IO), ready.circleId, ready.memberId, ready.deviceId, JSONArray(), {}, app)
        store.start()
        // Polls for up to 10 s and advances Robolectric's paused main looper by 100 ms on each
        // pass, so work posted to the main thread runs; the final assert fails the test on
        // timeout.
        fun waitUntil(what: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!what() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue(what())
        }
        try {
            waitUntil { store.connected && store.snapshot != null }
            // Checked before the ingest, so any alert seen afterwards can only come from that
            // ingest.
            assertTrue(store.state.alerts.isEmpty())
            runBlocking {
                // Member a posts a high-scoring (0.9) sms event; the test expects it to show up in
                // member b's store.
                a.api.call("event-ingest", JSONObject().put("circle_id", ready.circleId).put("channel", "sms").put("kind", "message")
                    .put("client_score", 0.9).put("redacted_excerpt", "Tin nhắn từ số lạ"))
            }
            waitUntil { store.state.alerts.isNotEmpty() } // well before the 15 s poll
        } finally { store.close() }
    }
}
