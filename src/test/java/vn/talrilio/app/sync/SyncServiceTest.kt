/*
 * Checks that SyncService, started while the app is in the background, joins realtime and turns a
 * member join made from a second simulated phone into a member-pending notification. An open alert
 * is created first through a gate event, and Push.fromSnapshot runs on the current snapshot before
 * the service starts. Afterwards the test expects exactly one notification: the join's.
 */
package vn.talrilio.app.sync

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.sense.SenseEvent
import vn.talrilio.app.sense.SenseTesting.family
import vn.talrilio.app.sense.SenseTesting.waitUntil

@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A second phone in the same process: its own preference files. */
    private class OtherPhone(base: Context) : ContextWrapper(base) {
        // Prefixes every preferences file name with other_, so the second AccountRepo keeps its
        // own session alongside the first on the same application.
        override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("other_$name", mode)
    }

    @Test fun realtimeEventBecomesANotificationWhileInBackground(): Unit = runBlocking {
        val (repo, ready, code) = family(app)
        // An open alert keeps the background sync running.
        repo.api.postEvents(listOf(AppVisibility.ingestPayload(ready.circleId, ready.memberId, SenseEvent(
            "system", "gate", "Vietcombank", null, listOf("bank_app_during_unknown_call"), System.currentTimeMillis(), null))))
        Push.fromSnapshot(app, repo.api.call("circle-snapshot", JSONObject().put("circle_id", ready.circleId)))
        AppVisibility.foreground = false
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1, as a started
        // service receives.
        val controller = Robolectric.buildService(SyncService::class.java).create().startCommand(0, 1)
        val service = controller.get()
        waitUntil("the realtime join") { service.connected }

        val other = AccountRepo(OtherPhone(app))
        val email = "other${System.nanoTime()}@test.vn"
        other.api.sendEmailOtp(email)
        other.api.verifyEmailOtp(email, TestServer.server.lastCode(email)!!)
        other.api.call("profile-upsert", JSONObject().put("full_name", "Trần Văn Nam").put("phone", "0907778889"))
        other.joinFamily(code, "Nam", "con", "18_34", false)

        val nm = app.getSystemService(NotificationManager::class.java)!!
        waitUntil("the notification") { nm.activeNotifications.isNotEmpty() }
        // single fails if the earlier alert also produced a notification.
        val shown = nm.activeNotifications.single()
        // Only the type prefix of the tag is compared, since the test does not know the new
        // member's id.
        assertEquals("member_pending:", shown.tag.substringBefore(':') + ":")
        assertEquals("Nam xin vào gia đình", shown.notification.extras.getString("android.title"))
        controller.destroy()
    }
}
