/*
 * Exercises the family screens through a Phone's AppCtx and LiveStore against the test server,
 * with each test building a fresh TestFamily. show() renders whatever Screen is on top of a
 * phone's stack through Route, so pushes and pops on that list move the UI. Other members act on
 * the server through Phone.call. A phone sees their actions by realtime when opened live, or
 * otherwise after an explicit sync(). The helpers poll for up to 20 seconds, and until() idles
 * between checks so the store's queued work can run.
 */
package vn.talrilio.app.ui.family

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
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
import vn.talrilio.app.lightOnDark
import vn.talrilio.app.data.AlertStatus
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.PresenceStatus
import vn.talrilio.app.data.VerifyStatus
import vn.talrilio.app.data.deviceFingerprint
import vn.talrilio.app.ui.Route
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.ui.theme.SentinelTheme

/** Issue 7: the family screens' jobs, through AppCtx and LiveStore against the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class FamilyScreensTest {
    /**
     * An activity-backed rule, so rule.activity can be passed to lightOnDark in the passphrase
     * test.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Route reads the stack's last entry inside the composition, so the screen follows the stack.
     */
    private fun show(p: Phone) = rule.setContent { SentinelTheme(false) { Route(p.stack.last(), p.ctx) } }
    private fun seen(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(20_000) { seen(text) }
    /** Waits for [cond], letting the main looper run the store's work in between. */
    private fun until(cond: () -> Boolean) = rule.waitUntil(20_000) { rule.waitForIdle(); cond() }
    /**
     * Matches by substring by default; exact = true stops a short label, such as a name, from
     * matching longer text.
     */
    private fun tap(text: String, exact: Boolean = false) = rule.onNodeWithText(text, substring = !exact).performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    /**
     * Reads the next activity started, expected to be a share chooser, and returns the text of the
     * intent inside it, or null when nothing was started.
     */
    private fun sharedText(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.getStringExtra(Intent.EXTRA_TEXT)

    /** Bình's phone reports a one-time code read out during an unknown call: an L3 alert on Bình. */
    private fun alertOnBinh(binh: Phone): String = binh.call("event-ingest", JSONObject().put("channel", "system").put("kind", "gate")
        .put("gates", JSONArray().put("otp_redacted_during_unknown_call")).put("redacted_excerpt", "Đọc mã OTP cho tôi ngay"))
        .getString("alert_id")

    @Test fun feedShowsTheCircleLiveAndAnswersAVerifyRequest() {
        val f = TestFamily()
        // Bình's phone is not live here; it only sends requests.
        val binh = f.member("Bình").open(Screen.Tabs(0))
        val an = f.founder.open(Screen.Tabs(0), live = true)
        show(an)
        // An's own "online" comes back once the channel is joined; the resync that the join starts
        // is given a moment so that its snapshot does not land after the request below.
        until { an.store.presence(an.me) == PresenceStatus.online }
        Thread.sleep(1500)
        waitFor("Mọi thứ yên ổn")
        // The request targets the founder's member id and has no amount.
        binh.call("verify-create", JSONObject().put("target_member_id", an.me).put("kind", "money_request")
            .put("amount_vnd", JSONObject.NULL).put("context_vi", "có phải bạn vừa nhắn xin tiền không?"))
        waitFor("CẦN BẠN XÁC NHẬN")
        tap("Không phải tôi")
        // Saying it was not me marks the request denied and raises an alert on the one who asked.
        waitFor("L3 · NGUY HIỂM")
        // Exactly one verify request exists, and the founder's store holds it as denied.
        assertEquals(VerifyStatus.denied, an.store.state.verify_requests.single().status)
        binh.call("duress-signal", JSONObject())
        // The duress signal from the other phone reaches the live feed without a sync.
        waitFor("TÍN HIỆU KHẨN CẤP")
    }

    @Test fun familyTabApprovesThroughTheStepsRejectsAndRotatesTheCode() {
        val f = TestFamily()
        val chi = f.asks("Chi")
        f.asks("Dũng")
        val an = f.founder.open(Screen.Tabs(3))
        // The founder marks itself online and syncs, so the family tab shows the presence line.
        an.call("presence-set", JSONObject().put("status", "online"))
        an.sync()
        show(an)
        waitFor("bố · Đang trực tuyến")
        waitFor("Dũng (con) xin vào gia đình")
        // Finds Dũng's position among the pending members as the store lists them. That index
        // picks the reject button, which takes the buttons to follow the same order.
        val dung = an.store.state.members.filter { it.status == "pending" }.indexOfFirst { it.display_name == "Dũng" }
        rule.onAllNodesWithText("Từ chối")[dung].performClick()
        until { !seen("Dũng (con) xin vào gia đình") }
        // With Dũng gone, the only exact approve button left belongs to Chi.
        tap("Duyệt", exact = true)
        waitFor("Chi xin vào gia đình")
        // The fingerprint is typed with spaces between the words, and the screen confirms that all
        // three words match.
        type("Mã thiết bị máy họ", deviceFingerprint(chi.repo.keys.spki("sentinel_sign")).joinToString(" "))
        waitFor("Khớp 3 từ")
        // Picks the roles, then the relation and the parent, then approves.
        tap("Phản hồi + biểu quyết")
        tap("Con", exact = true)
        tap("An", exact = true)
        tap("Duyệt Chi")
        until { "Chi đã vào gia đình" in an.toasts }
        // Syncs so the checks below read the server's state.
        an.sync()
        val c = an.member("Chi")
        assertEquals("active", c.status)
        // Choosing the founder as parent stores the founder's id as Chi's only parent.
        assertEquals(listOf(an.me), c.parent_ids)
        assertTrue(vn.talrilio.app.data.Role.voter in c.roles)
        val old = an.store.state.circle.join_code!!
        tap("Đổi mã")
        // Waits for the store to hold a code that differs from the one before rotation, then for
        // the screen to show it.
        until { an.store.state.circle.join_code != old }
        waitFor(an.store.state.circle.join_code!!)
        tap("Gửi mã")
        // The shared text is exactly the new join code.
        assertEquals(an.store.state.circle.join_code, sharedText())
    }

    @Test fun treePlacesMembersByTheirLinksAndSavesAMove() {
        val f = TestFamily()
        f.member("Bình")
        val an = f.founder.open(Screen.Tree)
        show(an)
        waitFor("Bình")
        tap("Bình", exact = true)
        waitFor("Bình là …")
        tap("Con", exact = true)
        tap("An", exact = true)
        tap("Lưu vị trí")
        // The move counts as saved once the store lists the founder as Bình's only parent.
        until { an.member("Bình").parent_ids == listOf(an.me) }
        // Pops back so that only the tree is laid out for the position check.
        an.ctx.pop()
        rule.waitForIdle()
        val top = { name: String -> rule.onNodeWithText(name, substring = false).fetchSemanticsNode().boundsInRoot.top }
        // A larger top means lower on screen, so the child sits below its parent.
        assertTrue(top("Bình") > top("An"))
    }

    @Test fun memberDetailCallsOpensThePassphraseAndShowsTheDevice() {
        val f = TestFamily()
        val binh = f.member("Bình")
        val an = f.founder.open(Screen.Tabs(3))
        an.stack += Screen.MemberDetail(an.member("Bình").id)
        show(an)
        // The detail screen shows the other phone's signing-key fingerprint.
        waitFor(deviceFingerprint(binh.repo.keys.spki("sentinel_sign")).joinToString(" · "))
        tap("Gọi 0901234567")
        // The dial callback records the member's phone number in Phone.dialed.
        assertEquals(listOf("0901234567"), an.dialed)
        tap("Mật hiệu với Bình")
        // The passphrase button pushes PassShow for the same member.
        assertEquals(Screen.PassShow(an.member("Bình").id), an.stack.last())
    }

    @Test fun linksAComputerByItsCodeAfterComparingTheWords() {
        val f = TestFamily()
        val an = f.founder.open(Screen.LinkDevice)
        val web = Phone("w${f.run}")
        // The same email as the founder but a new tag, so this is the founder's account on a
        // separate device.
        web.signUp("a${f.run}@test.vn", "Lê Văn An")
        // requestLink returns the link code and the words the new device shows.
        val (code, words) = runBlocking { web.repo.requestLink(an.circleId) }
        // The server's preview names the same three words that the new device shows.
        assertEquals(deviceFingerprint(web.repo.keys.spki("sentinel_sign")), words)
        show(an)
        type("Mã liên kết (vd ABCD-2345)", code)
        tap("Kiểm tra")
        waitFor(words.joinToString(" · "))
        tap("Đúng 3 từ trên máy tính của tôi")
        tap("Duyệt liên kết")
        until { "Đã liên kết thiết bị" in an.toasts }
        // The founder now has two unrevoked devices: the first phone and the one just linked.
        assertEquals(2, an.store.state.devices.count { it.member_id == an.me && !it.revoked })
    }

    @Test fun incidentIsOpenedFromAnAlertTicksItsStepsAndSharesTheDossier() {
        val f = TestFamily()
        val binh = f.member("Bình").open(Screen.Tabs(0))
        // The alert is raised from Bình's phone, and its id is kept to open the evidence screen.
        val alert = alertOnBinh(binh)
        val an = f.founder.open(Screen.Tabs(0))
        an.stack += Screen.Evidence(alert)
        show(an)
        tap("Lập hồ sơ sự cố")
        waitFor("MỖI PHÚT ĐỀU QUAN TRỌNG")
        // Opening the incident gives exactly one incident in the founder's store, and its
        // checklist length sets the counter.
        val incident = an.store.state.incidents.single()
        waitFor("0 / ${incident.checklist.size} bước đã xong")
        // Ticking the first step by its label moves the counter from 0 to 1.
        tap(incident.checklist.first().label_vi)
        waitFor("1 / ${incident.checklist.size} bước đã xong")
        binh.sync()
        // The tick is stored on the server, so Bình's phone sees it after a sync.
        assertTrue(binh.store.state.incidents.single().checklist.first().done)
        tap("Chia sẻ hồ sơ")
        // The shared dossier starts with its title and the member's name.
        assertTrue(sharedText()!!.startsWith("HỒ SƠ SỰ CỐ SENTINEL — Bình"))
    }

    @Test fun evidenceClaimsTheAlertAndResolvesItAsScam() {
        val f = TestFamily()
        val alert = alertOnBinh(f.member("Bình").open(Screen.Tabs(0)))
        val an = f.founder.open(Screen.Tabs(0))
        an.stack += Screen.Evidence(alert)
        show(an)
        tap("Tôi sẽ xử lý")
        waitFor("Bạn đang xử lý · còn")
        tap("Đúng là lừa đảo")
        waitFor("ĐÃ XÁC ĐỊNH · LỪA ĐẢO")
        an.sync()
        // After a sync, the alert with this id is resolved as a scam.
        assertEquals(AlertStatus.resolved_scam, an.store.state.alerts.single { it.id == alert }.status)
    }

    @Test fun passTabListsMembersAndPassShowShowsTheWordsTheirPassCheckExpects() {
        val f = TestFamily()
        val binh = f.member("Bình").open(Screen.Tabs(0))
        val an = f.founder.open(Screen.Tabs(1))
        show(an)
        tap("Bình")
        // Bình's ctx works out the words for the founder at the current time, and the founder's
        // screen must show both of them.
        val words = binh.ctx.passphrase(System.currentTimeMillis(), an.me)!!.words
        rule.waitUntil(20_000) { seen(words.first) && seen(words.second) }
        // Checks lightOnDark on the first word's own node, not the merged one.
        assertTrue(rule.onNodeWithText(words.first, useUnmergedTree = true).lightOnDark(rule.activity))
    }

    @Test fun settingsSignsOutLeavesDeletesExportsAndOpensPrivacy() {
        val f = TestFamily()
        val binh = f.member("Bình").open(Screen.Settings)
        val chi = f.member("Chi").open(Screen.Settings)
        val an = f.founder.open(Screen.Settings)
        // Held in state, so assigning another phone below recomposes with that phone's stack and
        // ctx.
        var phone by mutableStateOf(binh)
        rule.setContent { SentinelTheme(false) { Route(phone.stack.last(), phone.ctx) } }
        tap("Tải dữ liệu về")
        waitFor("Đang hiện bản rút gọn")
        // Bình's tag is the lowercased name plus run, hence the lowercase email in the export.
        waitFor("bình${f.run}@test.vn")
        tap("Quyền riêng tư")
        waitFor("Không dùng quyền Trợ năng")
        // Pops the privacy screen so that settings is on top again.
        binh.ctx.pop()
        tap("Rời gia đình này")
        // Leaving needs a second, confirming tap.
        tap("Bấm lần nữa để RỜI gia đình")
        until { binh.signedOut }
        an.sync()
        // After a sync, the founder's member list no longer holds Bình.
        assertTrue(an.store.state.members.none { it.display_name == "Bình" })

        phone = chi
        // A wrong confirmation word keeps delete disabled; only the exact text enables it.
        type("Gõ XOA", "XOX")
        rule.onNodeWithText("Xóa tài khoản").assertIsNotEnabled()
        rule.onNodeWithText("Gõ XOA").performTextReplacement("XOA")
        rule.onNodeWithText("Xóa tài khoản").assertIsEnabled().performClick()
        until { chi.signedOut }
        // The deleted account resolves to the sign-in gate.
        assertEquals(Gate.SignIn, runBlocking { chi.repo.resolve() })

        phone = an
        tap("Đăng xuất")
        until { an.signedOut }
    }
}
