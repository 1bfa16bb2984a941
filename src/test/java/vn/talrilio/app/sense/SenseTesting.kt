/*
 * Shared helpers for the sense and sync tests. They reset SenseHub's process-wide state, create a
 * signed-in family with PINs and Sense turned on against TestServer, and read the circle's events
 * back from the server. They also wait on conditions while draining the main looper, and build the
 * notifications and call details that the framework would hand to the app's services. A typical
 * test calls resetSenseHub in @Before, then family, drives the services with posted and screen,
 * and checks the result with serverEvents.
 */
package vn.talrilio.app.sense

import android.app.Notification
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.telecom.Call
import android.telecom.CallScreeningService
import android.service.notification.StatusBarNotification
import com.android.internal.telecom.ICallScreeningAdapter
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate

/** Helpers shared by the sense/ and sync/ tests. */
object SenseTesting {
    /**
     * Taken once per JVM; together with the counter n it makes every family email unique across
     * runs and across calls.
     */
    private val run = System.nanoTime()
    private var n = 0

    /** SenseHub lives for the whole JVM while each test gets a new application: start it over. */
    fun resetSenseHub() {
        // Sets SenseHub's private app field to null and restored to false through reflection, so
        // the hub's next use sees no earlier application or restore.
        for ((name, value) in listOf("app" to null, "restored" to false)) {
            SenseHub::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        // Puts every call-tracking field of the engine back to idle and empties firedInCall and
        // ottEndedAt.
        SenseHub.engine.apply {
            phase = CallPhase.IDLE; call = null; incoming = null; outgoing = null; dialingSince = null
            officialCallActive = false; callContextSent = false; firedInCall.clear(); ottEndedAt.clear()
        }
    }

    data class Family(val repo: AccountRepo, val ready: Gate.Ready, val joinCode: String)

    /** A new account on [ctx] that has created a family, set its PINs and turned Sense on. */
    suspend fun family(ctx: Context): Family {
        val server = TestServer.server
        val repo = AccountRepo(ctx)
        val email = "sense${run}_${n++}@test.vn"
        repo.api.sendEmailOtp(email)
        repo.api.verifyEmailOtp(email, server.lastCode(email)!!)
        repo.api.call("profile-upsert", JSONObject().put("full_name", "Trần Thị Hoa").put("phone", "0901112223"))
        val code = repo.createFamily("Nhà Trần", "Hoa", "mẹ", "35_54")
        /**
         * Stores pin_hash and duress_hash directly in the session before resolve; the cast below
         * throws if resolve returns any other gate.
         */
        repo.session.p.edit().putString("pin_hash", "p").putString("duress_hash", "d").commit()
        val ready = repo.resolve() as Gate.Ready
        /**
         * Turns Sense on in the same sentinel_sense preferences file that
         * SenseScreeningServiceTest writes.
         */
        ctx.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        return Family(repo, ready, code)
    }

    /** The server's events of the circle's journeys, oldest first. */
    suspend fun serverEvents(repo: AccountRepo, circleId: String): List<JSONObject> {
        // One snapshot call lists the journeys, then one journey-events call is made per journey;
        // the per-journey lists are joined in snapshot order.
        val journeys = repo.api.call("circle-snapshot", JSONObject().put("circle_id", circleId)).getJSONArray("journeys")
        return (0 until journeys.length()).flatMap { i ->
            val ev = repo.api.call("journey-events", JSONObject().put("journey_id", journeys.getJSONObject(i).getString("id")))
                .getJSONArray("events")
            (0 until ev.length()).map { ev.getJSONObject(it) }
        }
    }

    /**
     * Waits up to ms (15 s by default). Each pass runs the main looper's pending tasks and sleeps
     * 50 ms so background threads can progress. On timeout, check throws IllegalStateException
     * naming what was awaited.
     */
    fun waitUntil(what: String, ms: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    /**
     * Wraps a built Notification in a StatusBarNotification for package pkg with id 1, the current
     * user and the current time; category and timer set the notification's category and its
     * chronometer flag.
     */
    fun posted(ctx: Context, pkg: String, title: String, text: String, category: String? = null, timer: Boolean = false) =
        StatusBarNotification(
            pkg, pkg, 1, null, 0, 0,
            Notification.Builder(ctx, "x").setContentTitle(title).setContentText(text).setCategory(category)
                .setUsesChronometer(timer).setSmallIcon(android.R.drawable.sym_def_app_icon).build(),
            Process.myUserHandle(), null, System.currentTimeMillis(),
        )

    /** Hands a call with [number] to the call-screening service, as Telecom does. */
    fun screen(number: String, outgoing: Boolean = false) {
        // Creates a new service for each call and replaces its Telecom adapter field with a proxy
        // whose every method returns null, so the service's reply to the screening request has a
        // target in the test.
        val service = Robolectric.buildService(SenseScreeningService::class.java).create().get()
        CallScreeningService::class.java.getDeclaredField("mCallScreeningAdapter").apply { isAccessible = true }
            .set(service, Proxy.newProxyInstance(service.javaClass.classLoader, arrayOf(ICallScreeningAdapter::class.java)) { _, _, _ -> null })
        // Builds Call.Details through its long constructor: ringing state, a call id derived from
        // the number, a tel: URI and the chosen direction, with the other arguments empty or zero.
        service.onScreenCall(Call.Details(
            Call.STATE_RINGING, "call-$number", Uri.fromParts("tel", number, null), 1, null, 1, null, 0, 0, null, 0L,
            null, 0, null, Bundle(), Bundle(), 0L, null,
            if (outgoing) Call.Details.DIRECTION_OUTGOING else Call.Details.DIRECTION_INCOMING, 0, null,
        ))
    }
}
