/*
 * Builds a two-account family on the test server and the AppCtx that the screens under test render
 * against. The init block runs blocking: the founder signs up and creates a family, then [me]
 * signs up and joins with the returned code. Next the founder approves the pending joiner, [me]
 * sets up its account, and it must resolve to Gate.Ready. A LiveStore over [me] is refreshed once
 * so founderId can be read from its members. AppCtx is then wired with the shared stack and a
 * dialer that records into dialed, and snapshot and ingest act on that same circle from the tests.
 */
package vn.talrilio.app.ui.protect

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.otherPhone

/** A family on the replacement server: An founded it on another phone; Bình, protected, is on [me] (this phone's own prefs for MainActivity). */
class ProtectFamily(first: Screen, val me: AccountRepo = otherPhone("p")) {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.server
    /**
     * The nanosecond stamp goes into both sign-up emails, so each construction registers addresses
     * no earlier instance used.
     */
    private val run = System.nanoTime()
    val founder = phone("f")
    val dialed = mutableListOf<String>()
    val stack = mutableStateListOf(first)
    val circleId: String
    val founderId: String
    val ctx: AppCtx

    private fun phone(tag: String) = otherPhone(tag)

    private suspend fun AccountRepo.signUp(email: String, name: String, phone: String) {
        api.sendEmailOtp(email)
        // The OTP is read back from the server's last code for that address; the !! fails
        // construction if none was recorded.
        api.verifyEmailOtp(email, server.lastCode(email)!!)
        api.call("profile-upsert", JSONObject().put("full_name", name).put("phone", phone))
    }

    init {
        val ready = runBlocking {
            founder.signUp("f$run@test.vn", "Lê Văn An", "0901111222")
            val code = founder.createFamily("Nhà Lê", "An", "con", "35_54")
            me.signUp("p$run@test.vn", "Lê Thị Bình", "0903333444")
            me.joinFamily(code, "Bình", "bà", "55_plus", true)
            val cid = founder.session.circleId!!
            // Right after joining, [me] is the member with status "pending"; the founder approves
            // it by that member id.
            val pending = snapshot(founder, cid).getJSONArray("members").objects().first { it.getString("status") == "pending" }
            founder.api.call("approve-member", JSONObject().put("circle_id", cid)
                .put("target_member_id", pending.getString("id")).put("approve", true))
            me.setupAccount("2580", "2580", "1397").getOrThrow()
            // The cast throws if resolve gives any other Gate, so a family that is not fully ready
            // fails in the constructor rather than in a test.
            me.resolve() as Gate.Ready
        }
        circleId = ready.circleId
        val store = LiveStore(me.api, me.keys, MainScope(), circleId, ready.memberId, ready.deviceId, JSONArray(), {}, app)
        runBlocking { store.refresh() }
        // With only the founder and [me] in the circle, the first member whose id is not [me]'s is
        // the founder.
        founderId = store.state.members.first { it.id != ready.memberId }.id
        // The dial callback appends each number to dialed, which tests compare against the
        // founder's sign-up phone.
        ctx = AppCtx(store, me, ready.memberId, stack, {}, {}, mutableStateListOf(), { dialed += it }, {})
    }

    fun snapshot(repo: AccountRepo, cid: String = circleId): JSONObject =
        runBlocking { repo.api.call("circle-snapshot", JSONObject().put("circle_id", cid)) }

    /** An event from this phone; the server raises L2 from a 0.6 score and L3 from 0.85. */
    fun ingest(score: Double) = runBlocking {
        me.api.call("event-ingest", JSONObject().put("circle_id", circleId).put("channel", "sms").put("kind", "message")
            .put("client_score", score).put("redacted_excerpt", "Tin nhắn từ số lạ"))
        // Refreshing after the call lets the screens see the new event through the store's state.
        ctx.store.refresh()
    }
}

/**
 * Maps each index from 0 until length to its object; an empty array gives an empty list.
 */
fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
