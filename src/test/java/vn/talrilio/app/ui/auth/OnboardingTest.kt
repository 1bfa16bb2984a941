/*
 * Drives the sign-in and onboarding screens against the shared test server, each test with its own
 * simulated phones. phone() builds an AccountRepo whose preferences are kept apart by run and
 * name, and signedIn() takes an account through the email code and, optionally, a profile. Flow()
 * stands in for the app's gate switch: each screen's callback runs resolve() again, and the
 * returned Gate picks the next screen, so a test moves from gate to gate by UI actions alone. Each
 * test then checks the result on the server or in the stored preferences.
 */
package vn.talrilio.app.ui.auth

import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.ProfileInfo
import vn.talrilio.app.data.deviceFingerprint
import vn.talrilio.app.data.pinHash

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class OnboardingTest {
    @get:Rule val rule = createComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.server
    /**
     * JUnit makes a new instance for each test, so each test gets its own run value, and the
     * emails and preference names built from it do not clash on the shared server.
     */
    private val run = System.nanoTime()

    /** A phone of its own: its session and keys live in preferences named after [name]. */
    private fun phone(name: String) = AccountRepo(object : ContextWrapper(app) {
        // Every preferences file this repo opens is renamed to "run-name-file". Two calls with the
        // same name share a session and keys, acting as the same phone, while different names act
        // as separate devices; for example, signedIn("n", device = "n2") is the same account on a
        // second device.
        override fun getSharedPreferences(n: String, mode: Int) = super.getSharedPreferences("$run-$name-$n", mode)
    })

    /** [name]'s account signed in on the phone [device], with a profile unless [fullName] is null. */
    private fun signedIn(name: String, device: String = name, fullName: String? = "Lê Văn $name") = phone(device).also {
        // Blocking here finishes sign-in before anything is composed, so the first resolve()
        // already sees a session.
        runBlocking {
            val email = "$name$run@test.vn"
            it.api.sendEmailOtp(email)
            // The code comes from the test server's record of the last code it sent to that
            // address.
            it.api.verifyEmailOtp(email, server.lastCode(email)!!)
            // With fullName null the profile is skipped, which leaves the account at the profile
            // step.
            if (fullName != null) it.api.call("profile-upsert", JSONObject().put("full_name", fullName).put("phone", "0901234567"))
        }
    }

    /**
     * Polls for up to 10 seconds until any node contains the text; matching is by substring.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** The gate switch in small: each screen's callback resolves again, Ready shows as text. */
    @Composable
    private fun Flow(repo: AccountRepo, start: Gate) {
        var g by remember { mutableStateOf(start) }
        val scope = rememberCoroutineScope()
        // launch returns a Job, so the trailing Unit makes this fit the screens' () -> Unit
        // callbacks. The new gate lands in g and recomposes the when below.
        val next = { scope.launch { g = repo.resolve() }; Unit }
        when (val x = g) {
            is Gate.Family -> FamilyScreen(repo, x.profile, next)
            is Gate.Pending -> PendingScreen(repo, x, next)
            is Gate.NewDevice -> NewDeviceScreen(repo, x, next)
            // NeedsPins is a single object, so it is matched by equality rather than by type.
            Gate.NeedsPins -> PinSetupScreen(repo, next)
            else -> Text("gate: $x")
        }
    }

    /**
     * Ticks the consent line, found by substring, then presses the named submit button.
     */
    private fun consentAndSubmit(button: String) {
        rule.onNodeWithText("Tôi đồng ý", substring = true).performClick()
        rule.onNodeWithText(button).performClick()
    }

    @Test fun signInByEmailCode() {
        val email = "s$run@test.vn"
        val repo = phone("s")
        var signedIn = false
        rule.setContent { SignInScreen(repo) { signedIn = true } }
        rule.onNodeWithText("Gmail của bạn").performTextInput(email)
        rule.onNodeWithText("Gửi mã").performClick()
        waitFor("Gửi lại sau")
        rule.onNodeWithText("Gửi lại sau", substring = true).assertIsNotEnabled()
        // Picks a code sure to differ from the one sent: if the real code is 000000 it types
        // 111111, otherwise 000000, so this attempt must fail.
        rule.onNodeWithText("Mã 6 số").performTextInput(if (server.lastCode(email) == "000000") "111111" else "000000")
        rule.onNodeWithText("Đăng nhập").performClick()
        waitFor("Mã không đúng hoặc đã hết hạn")
        // Moves the compose clock 31 seconds so the resend control, disabled above, can be
        // clicked.
        rule.mainClock.advanceTimeBy(31_000)
        rule.onNodeWithText("Không nhận được mã? Gửi lại").performClick()
        waitFor("Gửi lại sau")
        // Replacement rather than input, so the wrong code typed earlier is cleared; lastCode now
        // returns the code from the resend.
        rule.onNodeWithText("Mã 6 số").performTextReplacement(server.lastCode(email)!!)
        rule.onNodeWithText("Đăng nhập").performClick()
        rule.waitUntil(10_000) { signedIn }
        // A fresh account with no profile resolves to the profile gate, which carries its email.
        assertEquals(Gate.Profile(email), runBlocking { repo.resolve() })
    }

    @Test fun profileSavesNameAndPhone() {
        val repo = signedIn("p", fullName = null)
        var done = false
        rule.setContent { ProfileScreen(repo, "p$run@test.vn") { done = true } }
        rule.onNodeWithText("p$run@test.vn").assertExists()
        rule.onNodeWithText("Số điện thoại").performTextInput("0912345678")
        // A phone number alone leaves the continue button disabled; the full name is needed as
        // well.
        rule.onNodeWithText("Tiếp tục").assertIsNotEnabled()
        rule.onNodeWithText("Họ và tên đầy đủ").performTextInput("Trần Thị Mai")
        rule.onNodeWithText("Tiếp tục").performClick()
        rule.waitUntil(10_000) { done }
        // Saving the profile of an account with no family moves it to the family gate, whose
        // profile holds exactly the typed name and phone plus the sign-in email.
        val family = runBlocking { repo.resolve() } as Gate.Family
        assertEquals(ProfileInfo("Trần Thị Mai", "p$run@test.vn", "0912345678"), family.profile)
    }

    @Test fun createFamilyShowsCodeToCopyAndShare() {
        val repo = signedIn("c")
        // The starting gate is resolved before composing, so Flow opens on whatever step this
        // account has reached.
        rule.setContent { Flow(repo, runBlocking { repo.resolve() }) }
        rule.onNodeWithText("Tạo gia đình mới").performClick()
        rule.onNodeWithText("Tên gia đình").performTextInput("Nhà Lê")
        rule.onNodeWithText("Tên gọi trong nhà").performTextInput("Ba")
        consentAndSubmit("Tạo gia đình")
        waitFor("Gửi mã cho người thân")
        // The join code is read from the server's first membership, so the screen can be checked
        // against it.
        val code = runBlocking { repo.api.call("my-circles") }.getJSONArray("memberships")
            .getJSONObject(0).getJSONObject("circle").getString("join_code")
        rule.onNodeWithText(code).assertExists()
        rule.onNodeWithText("Sao chép mã").performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text)
        rule.onNodeWithText("Gửi mã cho người thân").performClick()
        // The share button starts a chooser; the shared text sits on the intent wrapped in its
        // EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(code, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun joinWaitAsPendingThenCancel() {
        // A different account creates the family, and createFamily returns the join code that the
        // joining account types below.
        val code = runBlocking { signedIn("o").createFamily("Nhà Lê", "Ông", "ông", "55_plus") }
        val repo = signedIn("j")
        rule.setContent { Flow(repo, runBlocking { repo.resolve() }) }
        rule.onNodeWithText("Mã gia đình").performTextInput(code)
        rule.onNodeWithText("Tên gọi trong nhà").performTextInput("Bình")
        consentAndSubmit("Xin vào gia đình")
        waitFor("Đang chờ người nhà duyệt")
        // The pending screen shows this device's signing-key fingerprint, its words joined with "
        // · ".
        rule.onNodeWithText(deviceFingerprint(repo.keys.spki("sentinel_sign")).joinToString(" · ")).assertExists()
        rule.onNodeWithText("Hủy yêu cầu").performClick()
        // Cancelling resolves the gate again, and the flow goes back to the family screen.
        waitFor("Gia đình của bạn")
    }

    @Test fun newDeviceAsksFamilyOrMakesLinkCode() {
        // The owner's first phone sets up a family with one approved member before the second
        // phone signs in.
        val owner = signedIn("n")
        runBlocking {
            val code = owner.createFamily("Nhà Lê", "An", "bố", "35_54")
            val cid = owner.session.circleId!!
            val kid = signedIn("k").apply { joinFamily(code, "Bình", "con", "18_34", false) }
            val kidId = kid.api.call("my-circles").getJSONArray("memberships").getJSONObject(0)
                .getJSONObject("member").getString("id")
            // The circle id goes both in the body and as the call's third argument.
            owner.api.call("member-approve", JSONObject().put("circle_id", cid).put("member_id", kidId)
                .put("approve", true).put("roles", JSONArray().put("voter")), cid)
        }
        // The same account ("n") on a separate device store ("n2"). fullName is null because the
        // profile already exists on the server.
        val repo = signedIn("n", device = "n2", fullName = null)
        rule.setContent { Flow(repo, runBlocking { repo.resolve() }) }
        rule.onNodeWithText(deviceFingerprint(repo.keys.spki("sentinel_sign")).joinToString(" · ")).assertExists()
        rule.onNodeWithText("Xin gia đình thêm máy này").performClick()
        waitFor("Đã gửi yêu cầu")
        rule.onNodeWithText("Tạo mã liên kết").performClick()
        waitFor("Mã có hiệu lực 10 phút")
    }

    @Test fun newDeviceRecoversAloneByEmailCode() {
        // Only the founder belongs to this family; this test takes the email-code route back in.
        runBlocking { signedIn("r").createFamily("Nhà Lê", "An", "bố", "35_54") }
        val repo = signedIn("r", device = "r2", fullName = null)
        rule.setContent { Flow(repo, runBlocking { repo.resolve() }) }
        rule.onNodeWithText("Khôi phục bằng mã email").performClick()
        waitFor("Mã 6 số trong email")
        // The recovery click sends a new code, which lastCode now returns in place of the sign-in
        // code.
        rule.onNodeWithText("Mã 6 số trong email").performTextInput(server.lastCode("r$run@test.vn")!!)
        rule.onNodeWithText("Xác minh & khôi phục").performClick()
        // A recovered device still needs its PINs, so the next gate is PIN setup.
        waitFor("Đặt mã PIN")
    }

    @Test fun pinAndDuressCodeLeadToReady() {
        val repo = signedIn("m")
        runBlocking { repo.createFamily("Nhà Lê", "An", "bố", "35_54") }
        rule.setContent { Flow(repo, runBlocking { repo.resolve() }) }
        rule.onNodeWithText("Mã PIN (4 số)").performTextInput("1234")
        rule.onNodeWithText("Nhập lại mã PIN").performTextInput("1234")
        // The same 4 digits for the PIN and the duress code, which the screen refuses with an
        // error.
        rule.onNodeWithText("Mã cưỡng ép (4 số, khác mã PIN)").performTextInput("1234")
        rule.onNodeWithText("Hoàn tất").performClick()
        waitFor("Mã cưỡng ép phải khác mã PIN.")
        rule.onNodeWithText("Mã cưỡng ép (4 số, khác mã PIN)").performTextReplacement("9876")
        rule.onNodeWithText("Hoàn tất").performClick()
        // Ready has no screen in Flow, so it shows as the "gate: Ready" text.
        waitFor("gate: Ready")
        val p = repo.session.p
        // The duress code is hashed with the PIN's salt: pinHash of 9876 with pin_salt must equal
        // the stored duress_hash.
        assertEquals(pinHash("9876", p.getString("pin_salt", null)!!), p.getString("duress_hash", null))
    }
}
