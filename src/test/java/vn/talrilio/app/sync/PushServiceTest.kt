/*
 * Feeds PushService six data-only FCM messages, one per type. Each known type must become an
 * active notification tagged with its type and id, and the alert's tag also carries its level; the
 * unknown lottery type must show nothing. The alert must take its title from the gcm.n.title key
 * and go to the urgent channel. The proposal must use the family channel and the default title.
 */
package vn.talrilio.app.sync

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun dataPushesBecomeTheirNotificationsAndUnknownTypesAreDropped() {
        AppVisibility.foreground = false // the app is in the background (earlier tests may leave it resumed)
        val service = Robolectric.buildService(PushService::class.java).create().get()
        // Builds a RemoteMessage directly from a Bundle of string pairs and hands it straight to
        // onMessageReceived.
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        // Carries both the alert's data fields and the gcm.n.* notification keys; the test expects
        // the shown title to come from gcm.n.title.
        push("type" to "alert", "alert_id" to "a1", "level" to "L3", "google.delivered_priority" to "high",
            "gcm.n.e" to "1", "gcm.n.title" to "Mẹ đang gặp nguy", "gcm.n.body" to "Gọi cho mẹ ngay")
        push("type" to "proposal", "proposal_id" to "p1")
        push("type" to "verify", "verify_id" to "v1")
        push("type" to "member_pending", "member_id" to "m1")
        push("type" to "incident", "incident_id" to "i1")
        push("type" to "lottery", "prize_id" to "x1")

        val nm = app.getSystemService(NotificationManager::class.java)!!
        // Keyed by tag, so the exact key set below fails if any tag is missing or extra.
        val shown = nm.activeNotifications.associate { it.tag to it.notification }
        assertEquals(setOf("alert:a1:L3", "proposal:p1", "verify:v1", "member_pending:m1", "incident:i1"), shown.keys)
        val alert = shown.getValue("alert:a1:L3")
        assertEquals(listOf("sentinel_urgent", "Mẹ đang gặp nguy"), listOf(alert.channelId, alert.extras.getString("android.title")))
        val proposal = shown.getValue("proposal:p1")
        assertEquals(listOf("sentinel_family", "SENTINEL"), listOf(proposal.channelId, proposal.extras.getString("android.title")))
    }
}
