/*
 * Runs the app from MainActivity under Compose UI tests against TestServer. The tests cover five
 * paths. A new install lands on sign-in. Full sign-up through family creation and PIN setup
 * reaches the home tabs. A joining member waits for approval and reaches home once the founder
 * approves. Shared text opens the message check, and a shared link opens the link check. Returning
 * to the foreground reloads the family after its join code was rotated. Each test starts from
 * cleared keys, session and push preferences. Screens are awaited by their text, with a 30 s
 * limit.
 */
package vn.talrilio.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import vn.talrilio.app.MainActivity
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.deviceFingerprint
import vn.talrilio.app.otherPhone

/** Issue 10's jobs, each from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1800dp")
class AppStartTest {
    /**
     * The empty rule attaches to whichever Compose activity the scenario launches, which leaves
     * launching to each test.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.server
    /**
     * Stamp per test instance that keeps sign-up emails unique across runs.
     */
    private val run = System.nanoTime()

    /** A fresh install: this phone (the app's own prefs) has no keys and no session. */
    @Before fun freshInstall() {
        // commit writes synchronously, so the activity launched afterwards reads empty files.
        for (f in listOf("sentinel_keys", "sentinel_session", "sentinel_push")) app.getSharedPreferences(f, Context.MODE_PRIVATE).edit().clear().commit()
    }

    private suspend fun AccountRepo.signUp(email: String, name: String) {
        api.sendEmailOtp(email)
        api.verifyEmailOtp(email, server.lastCode(email)!!)
        api.call("profile-upsert", JSONObject().put("full_name", name).put("phone", "0901234567"))
    }

    /** Signs [repo] up, creates a family and sets PIN 1234 / duress 9999; returns the join code. */
    private fun readyFamily(repo: AccountRepo): String = runBlocking {
        repo.signUp("a$run@test.vn", "Lê Văn An")
        val code = repo.createFamily("Nhà Lê", "An", "bố", "35_54")
        // resolve is called before setupAccount and its result is ignored; getOrThrow surfaces a
        // failed PIN setup.
        repo.resolve()
        repo.setupAccount("1234", "1234", "9999").getOrThrow()
        code
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)

    /**
     * Waits up to 30 s until some node's text contains the given text; substring matching lets a
     * fragment of a longer line count.
     */
    private fun waitFor(text: String) = rule.waitUntil(30_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    /**
     * onNodeWithText needs exactly one matching node, so the label must be unique on screen when
     * tapped.
     */
    private fun tap(text: String, substring: Boolean = false) = rule.onNodeWithText(text, substring).performClick()

    /**
     * An ACTION_SEND text/plain intent aimed at MainActivity, in the form a share from another app
     * delivers.
     */
    private fun shared(text: String) = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND)
        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test fun newInstallStartsOnSignIn() {
        launch()
        waitFor("Đăng nhập bằng Gmail")
    }

    @Test fun signInToReadyFamily() {
        val email = "u$run@test.vn"
        launch()
        waitFor("Đăng nhập bằng Gmail")
        type("Gmail của bạn", email)
        tap("Gửi mã")
        waitFor("Nhập mã trong email")
        // The code is read from the server's lastCode rather than from an inbox.
        type("Mã 6 số", server.lastCode(email)!!)
        tap("Đăng nhập")
        waitFor("Thông tin của bạn")
        type("Họ và tên đầy đủ", "Lê Văn An")
        type("Số điện thoại", "0901234567")
        tap("Tiếp tục")
        waitFor("Gia đình của bạn")
        tap("Tạo gia đình mới")
        type("Tên gia đình", "Nhà Lê")
        type("Tên gọi trong nhà", "An")
        // Substring match, because the consent label is longer than this phrase.
        tap("Tôi đồng ý", substring = true)
        tap("Tạo gia đình")
        waitFor("Mã gia đình của bạn")
        tap("Vào ứng dụng")
        waitFor("Đặt mã PIN")
        type("Mã PIN (4 số)", "1234")
        type("Nhập lại mã PIN", "1234")
        type("Mã cưỡng ép (4 số, khác mã PIN)", "9999")
        tap("Hoàn tất")
        // The tab bar's "Cảnh báo" label and the feed's header of the same name.
        rule.waitUntil(30_000) { rule.onAllNodesWithText("Cảnh báo").fetchSemanticsNodes().size >= 2 }
    }

    @Test fun joinedMemberReachesHomeOnceApproved() {
        // The founder lives on another simulated phone, so the app's own preferences hold only the
        // joining member's session.
        val founder = otherPhone("a")
        val code = readyFamily(founder)
        val me = AccountRepo(app)
        runBlocking {
            me.signUp("b$run@test.vn", "Lê Thị Bình")
            me.joinFamily(code, "Bình", "bà", "55_plus", true)
        }
        launch().use {
            waitFor("Đang chờ người nhà duyệt")
            // The pending screen must show the device fingerprint: three words derived from the
            // signing key's SPKI, joined by a middle dot.
            val words = deviceFingerprint(me.keys.spki("sentinel_sign"))
            assertEquals(3, words.size)
            waitFor(words.joinToString(" · "))
            // The cast fails the test if the founder's gate is not Ready.
            val ready = runBlocking { founder.resolve() } as Gate.Ready
            val pending = runBlocking { founder.api.call("circle-snapshot", JSONObject().put("circle_id", ready.circleId)) }
                .getJSONArray("members").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
                .first { it.getString("status") == "pending" }
            runBlocking {
                founder.api.call("approve-member", JSONObject().put("circle_id", ready.circleId)
                    .put("target_member_id", pending.getString("id")).put("approve", true))
            }
            // After the approval, the retry button must lead the joining member to PIN setup with
            // their own PIN and duress code.
            tap("Kiểm tra lại")
            waitFor("Đặt mã PIN")
            type("Mã PIN (4 số)", "2580")
            type("Nhập lại mã PIN", "2580")
            type("Mã cưỡng ép (4 số, khác mã PIN)", "1397")
            tap("Hoàn tất")
            waitFor("Hỏi người nhà")
        }
    }

    @Test fun sharedTextOpensAiCheckAndLinkOpensLinkCheck() {
        readyFamily(AccountRepo(app))
        // Launching with the share intent should open the message check with the shared text
        // already shown.
        launch(shared("Mẹ ơi con bị tai nạn, chuyển tiền gấp 20 triệu cho bác sĩ qua https://vietcombank-xacthuc.top/login nhé")).use { s ->
            waitFor("Kiểm tra tin nhắn")
            waitFor("chuyển tiền gấp 20 triệu")
            // The verdict, then the card of the link in the message.
            tap("Kiểm tra")
            waitFor("NGUY HIỂM")
            waitFor("Phát hiện dấu hiệu giả mạo")
            // Hands a second shared link to the running activity through MainActivity.takeShared;
            // the screen should switch to the link check for that host.
            s.onActivity { MainActivity.takeShared(shared("https://vietcombank-xacthuc.top/login")) }
            waitFor("Kiểm tra link")
            waitFor("vietcombank-xacthuc.top")
        }
    }

    @Test fun comingBackResyncsTheFamily() {
        val repo = AccountRepo(app)
        val code = readyFamily(repo)
        launch().use { s ->
            waitFor("Biểu quyết")
            tap("Gia đình")
            waitFor(code)
            // Moving to CREATED stops the activity, as sending the app to the background does;
            // moving back to RESUMED returns it to the foreground.
            s.moveToState(Lifecycle.State.CREATED)
            // Rotating the code sends no realtime event, so only a fresh snapshot shows the new one.
            val fresh = runBlocking {
                repo.api.call("circle-rotate-code", JSONObject().put("circle_id", repo.session.circleId))
            }.getString("join_code")
            s.moveToState(Lifecycle.State.RESUMED)
            // Passes only if the resumed activity fetched a new snapshot carrying the rotated
            // code.
            waitFor(fresh)
        }
    }
}
