/*
 * Drives the protected member's Compose screens on a Robolectric activity. Each test builds a
 * fresh ProtectFamily through show() and renders Route for the screen that is last on its stack.
 * The helpers match text as substrings, and waitFor polls for up to 20 seconds. Tests change
 * things on the server, either as the founder or through ingest, and then wait for the screens to
 * show the change.
 */
package vn.talrilio.app.ui.protect

import android.Manifest
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vn.talrilio.app.TestServer
import vn.talrilio.app.lightOnDark
import vn.talrilio.app.ui.Route
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.ui.theme.SentinelTheme

/** Issue 9's jobs: the protected member's screens through AppCtx/LiveStore against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ProtectScreensTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Route reads stack.last() inside composition, and stack is a snapshot state list, so a screen
     * pushed by a tap recomposes the content.
     */
    private fun show(first: Screen) = ProtectFamily(first).also { f ->
        rule.setContent { SentinelTheme(true) { Route(f.stack.last(), f.ctx) } }
    }

    private fun has(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(20_000) { has(text) }
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performClick()
    /**
     * onNode asserts exactly one match, so this helper suits only screens with a single editable
     * field; the link test indexes the first of several instead.
     */
    private fun type(text: String) = rule.onNode(hasSetTextAction()).run { performTextClearance(); performTextInput(text) }

    @Test fun homeWatchesThenOpensANewAlert() {
        val f = show(Screen.PHome)
        waitFor("Bà đang an toàn")
        // By the thresholds on ingest, 0.7 is at least 0.6 but below 0.85, so it raises L2; the
        // 0.9 below is at least 0.85, so it raises L3.
        f.ingest(0.7)
        waitFor("Đây là người quen thật")
        f.ingest(0.9)
        waitFor("Nút “Tôi đã hiểu” mở sau 2:")
        // The exact-text query, unlike the substring helpers, ignores the countdown label, so
        // finding no node proves the acknowledge button is not shown yet.
        assertTrue(has("còn lại") && rule.onAllNodesWithText("Tôi đã hiểu").fetchSemanticsNodes().isEmpty())
    }

    @Test fun askFamilyShowsTheAnswer() {
        val f = show(Screen.PHome)
        tap("Hỏi người nhà")
        waitFor("Bà muốn hỏi ai?")
        rule.onNodeWithText("An").performClick()
        waitFor("Đang chờ An trả lời")
        // single() fails unless the tap created exactly one verify request.
        val id = f.ctx.store.state.verify_requests.single().id
        runBlocking {
            // The founder answers through its own API, and the refresh pulls the answer into this
            // phone's store.
            f.founder.api.call("verify-respond", JSONObject().put("verify_id", id).put("answer", "it_is_me"))
            f.ctx.store.refresh()
        }
        waitFor("An xác nhận")
        // Home has shown this answer already: it stays home.
        tap("Về trang chính")
        rule.waitForIdle()
        assertEquals(listOf(Screen.PHome), f.stack.toList())
    }

    @Test fun wrongPassphraseLeadsToCallBack() {
        val f = show(Screen.PHome)
        tap("Kiểm tra mật hiệu")
        rule.onNodeWithText("An").performClick()
        // The expected word comes from the same passphrase function for the current time and the
        // founder, so the test then waits for that word to appear.
        val word = f.ctx.passphrase(System.currentTimeMillis(), f.founderId)!!.words.first
        rule.waitUntil(20_000) { has(word) }
        assertTrue(rule.onNodeWithText(word, useUnmergedTree = true).lightOnDark(rule.activity))
        tap("Đọc sai / không biết")
        waitFor("Người gọi không đọc được mật hiệu.")
        tap("Gọi cho An")
        // dialed is filled only by the dial callback, so this passes when the call button dialed
        // the founder's sign-up number.
        rule.waitUntil(20_000) { f.dialed == listOf("0901111222") }
    }

    @Test fun onlyTheFullHoldSendsTheHelpSignal() {
        val f = show(Screen.PHome)
        waitFor("Tôi cần giúp")
        // With autoAdvance off, only advanceTimeBy moves time, so the hold length is exact.
        rule.mainClock.autoAdvance = false
        val hold = rule.onNodeWithContentDescription("Tôi cần giúp. Giữ nút 2 giây")
        hold.performTouchInput { down(center) }
        // 600 ms is short of the 2-second hold, so after release and 3 more seconds the stack must
        // still end at PHome.
        rule.mainClock.advanceTimeBy(600)
        hold.performTouchInput { up() }
        rule.mainClock.advanceTimeBy(3000)
        assertEquals(Screen.PHome, f.stack.last())
        hold.performTouchInput { down(center) }
        // 2200 ms exceeds the 2 seconds while the finger is still down, so PHelpSaved is pushed
        // without any up().
        rule.mainClock.advanceTimeBy(2200)
        assertEquals(Screen.PHelpSaved, f.stack.last())
        // One frame lets the new screen compose before its text is checked.
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("Đã lưu").assertExists()
        rule.mainClock.autoAdvance = true
        // autoAdvance goes back on so that waitUntil can progress, then the test polls the
        // founder's snapshot for an alert about this member.
        rule.waitUntil(20_000) {
            f.snapshot(f.founder).getJSONArray("alerts").objects().any { it.getString("subject_member_id") == f.ctx.me }
        }
    }

    @Test fun aiCheckScoresScamPlainAndOffline() {
        show(Screen.AiCheck(""))
        val scam = "Công an thông báo tài khoản của bà bị phong tỏa, chuyển tiền ngay lập tức để xác minh"
        type(scam)
        rule.onNodeWithText("Kiểm tra").performClick()
        waitFor("NGUY HIỂM")
        waitFor("tự xưng cơ quan có quyền")
        type("Chiều nay cả nhà về ăn cơm với bà nhé, nhớ mua thêm rau muống")
        rule.onNodeWithText("Kiểm tra").performClick()
        waitFor("Chưa thấy dấu hiệu lừa đảo rõ ràng")
        assertTrue(!has("nạp thẻ"))
        // The finally clause brings the server back up even if an assertion inside fails.
        TestServer.server.setDown(true)
        try {
            type(scam)
            rule.onNodeWithText("Kiểm tra").performClick()
            // While the server is down, the screen must still rate the scam as dangerous and label
            // the result as coming from the on-device rules.
            waitFor("Bộ luật trên máy (không cần mạng)")
            assertTrue(has("NGUY HIỂM"))
        } finally {
            TestServer.server.setDown(false)
        }
    }

    @Test fun linkCheckFlagsALookalikeAndPassesTheOfficialHost() {
        show(Screen.LinkCheck(""))
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("https://vietcombank-xacthuc.top/login")
        tap("Phân tích")
        waitFor("Phát hiện dấu hiệu giả mạo")
        // The field is cleared first so the official host is not appended to the previous URL.
        rule.onAllNodes(hasSetTextAction())[0].run { performTextClearance(); performTextInput("https://vietcombank.com.vn") }
        tap("Phân tích")
        waitFor("Địa chỉ chính thức của: Ngân hàng Vietcombank")
        assertTrue(!has("Phát hiện dấu hiệu giả mạo"))
    }

    @Test fun senseListsStepsAndOpensTheirSettings() {
        // Two permissions are granted before the screen is shown, so it renders those steps as
        // granted while the other steps stay pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
        show(Screen.Sense)
        waitFor("Đọc thông báo")
        // Granted steps drop their reason line; the ones still to do keep it.
        assertTrue(!has("Để biết khi nào bạn đang nghe máy") && has("Để kiểm tra số gọi đến"))
        tap("Mở cài đặt Truy cập thông báo")
        // nextStartedActivity is the intent the tap launched; its action must open the
        // notification-listener detail settings.
        val opened = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_DETAIL_SETTINGS, opened.action)
    }
}
