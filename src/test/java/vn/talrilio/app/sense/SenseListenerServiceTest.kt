/*
 * Drives SenseListenerService through a call from an unknown number, followed by two
 * notifications: a greeting, and a scam text that quotes a one-time code and an account number.
 * Call screening runs first so the engine knows the number, and then the shadow TelephonyManager
 * moves the call to ringing and off-hook. Once the engine holds an active call, the notifications
 * are posted. Only the scam text should raise an urgent notification. Both the call event and a
 * gate event should reach the server with the digits removed, with nothing left in the queue.
 */
package vn.talrilio.app.sense

import android.Manifest
import android.app.NotificationManager
import android.telephony.TelephonyManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.talrilio.app.sense.SenseTesting.family
import vn.talrilio.app.sense.SenseTesting.posted
import vn.talrilio.app.sense.SenseTesting.serverEvents
import vn.talrilio.app.sense.SenseTesting.waitUntil

@RunWith(RobolectricTestRunner::class)
class SenseListenerServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun fresh() = SenseTesting.resetSenseHub()

    @Test fun scamMessageDuringUnknownCallIsNudgedAndUploadedButAGreetingIsNot(): Unit = runBlocking {
        val (repo, ready) = family(app)
        // Both permissions are granted up front, because the call tracking and the nudge below
        // depend on reading phone state and posting notifications.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildService(SenseListenerService::class.java).create()
        val service = controller.get()
        service.onListenerConnected()
        // Screened before any call-state change, so the engine already has the number when the
        // call is answered.
        SenseTesting.screen("0987 654 321")
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "0987654321")
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0987654321")
        waitUntil("the unknown call") { SenseHub.engine.call != null }

        service.onNotificationPosted(posted(app, "com.zing.zalo", "Mẹ", "Chào con, tối nay về ăn cơm nhé"))
        service.onNotificationPosted(posted(app, "com.google.android.apps.messaging", "Cán bộ Công an",
            "Tài khoản của bạn bị phong tỏa. Đọc mã OTP 482913 và chuyển tiền ngay vào STK 0123456789, giữ bí mật."))

        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil("the nudge") { nm.allNotifications.isNotEmpty() }
        // Exactly one notification, so the greeting raised none.
        assertEquals(listOf("sentinel_urgent"), nm.allNotifications.map { it.channelId })
        assertEquals(0.9, SenseHub.engine.strictThreshold, 0.0) // the tier-1 model asset is in use
        // Upload is asynchronous, so the test polls the server until both the call event and the
        // gate event are present.
        waitUntil("the upload") { runBlocking { serverEvents(repo, ready.circleId).size } == 2 }
        // serverEvents lists oldest first, so the call event comes before the gate event.
        val (call, gate) = serverEvents(repo, ready.circleId)
        assertEquals("call" to "0987 654 321", call.getString("kind") to call.getString("sender_label_vi"))
        assertEquals("[\"otp_redacted_during_unknown_call\"]", gate.getJSONArray("gates").toString())
        assertEquals("sms", gate.getString("channel"))
        assertFalse(gate.toString().contains("482913") || gate.toString().contains("0123456789"))
        // A flush that sends nothing shows that no event fell back to the queue.
        assertEquals(0, SenseHub.queue.flush())
        controller.destroy()
    }
}
