/*
 * Runs MainActivity end to end for a family whose protected account is AccountRepo(app), the repo
 * over this application. Sensing is switched on from the home banner's Sense screen. A scam
 * notification is then fed to the listener service, and the test waits for exactly one event to
 * reach the server. After sensing is switched off, a second notification must leave nothing queued
 * and no further upload.
 */
package vn.talrilio.app.ui.protect

import android.app.NotificationManager
import android.content.ComponentName
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vn.talrilio.app.MainActivity
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.sense.SenseHub
import vn.talrilio.app.sense.SenseListenerService
import vn.talrilio.app.sense.SenseTesting
import vn.talrilio.app.ui.Screen

/** Issue 13: from MainActivity, a protected member switches sensing on and off on the Sense screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class SenseSwitchTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()

    private fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(20_000) { has(text) }
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performClick()

    @Test fun theSwitchTurnsSensingOnAndOff() {
        SenseTesting.resetSenseHub()
        val f = ProtectFamily(Screen.PHome, AccountRepo(app))
        // Granting listener access to SenseListenerService makes that step count as allowed when
        // the Sense screen checks it.
        shadowOf(app.getSystemService(NotificationManager::class.java))
            .setNotificationListenerAccessGranted(ComponentName(app, SenseListenerService::class.java), true)
        // The service is built directly, so post() delivers notifications straight to
        // onNotificationPosted under a messaging-app package.
        val listener = Robolectric.buildService(SenseListenerService::class.java).create().get()
        fun post(text: String) = listener.onNotificationPosted(SenseTesting.posted(app, "com.google.android.apps.messaging", "Cán bộ Công an", text))
        // The count is of events the founder sees for the circle on the server.
        fun uploaded() = runBlocking { SenseTesting.serverEvents(f.founder, f.circleId).size }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Bật cảm biến chống lừa đảo")
            tap("Bật cảm biến chống lừa đảo")
            waitFor("CẢNH BÁO TỰ ĐỘNG")
            rule.onNode(isToggleable()).performClick()
            waitFor("Cảm biến đang chạy.")
            rule.onNodeWithContentDescription("Quay lại").performClick()
            waitFor("Hỏi người nhà")
            // Once sensing runs, the home screen no longer offers the button to turn it on.
            assertTrue(!has("Bật cảm biến chống lừa đảo"))
            rule.onNodeWithContentDescription("Cài đặt").performClick()
            waitFor("Đang bật — xem / tắt từng quyền")
            post("Tài khoản của bạn bị phong tỏa. Đọc mã OTP 482913 và chuyển tiền ngay vào STK 0123456789, giữ bí mật.")
            // The scam text, posted while sensing runs, must produce exactly one server event.
            SenseTesting.waitUntil("the upload") { uploaded() == 1 }

            tap("Cảm biến chống lừa đảo")
            rule.onNode(isToggleable()).performClick()
            // The running message disappearing is the sign that the switch is now off.
            rule.waitUntil(20_000) { !has("Cảm biến đang chạy.") }
            post("Công an thông báo: chuyển tiền ngay vào STK 0987654321 để xác minh, không được nói với ai.")
            // flush returning 0 shows that the notification posted while sensing was off queued
            // nothing, and the server count stays at 1.
            assertEquals(0, runBlocking { SenseHub.queue.flush() })
            assertEquals(1, uploaded())
        }
    }
}
