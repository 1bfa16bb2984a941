/*
 * Covers votes on a new-device proposal, and the ledger check, through a Phone's AppCtx and
 * LiveStore. newDeviceOfAn signs the founder's account in on a second device and asks to add it,
 * which leaves one open proposal. It returns the voter's phone, not the new device. Votes are
 * signed on a PIN pad with the PIN 2580 or the duress code 1397 that TestFamily.member sets. Tests
 * that take the server down or slow its replies restore it in finally.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.LedgerEntry
import vn.talrilio.app.data.PresenceStatus
import vn.talrilio.app.data.VoteDecision
import vn.talrilio.app.ui.Route
import vn.talrilio.app.ui.VoteResult
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.ui.theme.SentinelTheme

/** Issue 8: votes on a new device of An's, and the ledger check, through AppCtx and LiveStore. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class VoteScreensTest {
    @get:Rule val rule = createComposeRule()

    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performClick()
    /**
     * Each digit is a separate keypad button, found by its content description.
     */
    private fun pin(digits: String) = digits.forEach { rule.onNodeWithContentDescription("Số $it").performClick() }

    /** Bình is the only other voter; An signs in on a new phone, which asks the family to add it. */
    private fun newDeviceOfAn(f: TestFamily): Phone {
        val binh = f.member("Bình")
        val an2 = Phone("a2${f.run}")
        an2.signUp("a${f.run}@test.vn", "Lê Văn An")
        // The same email on a fresh device store resolves to the new-device gate, which carries
        // the circle and member ids for the request.
        val nd = runBlocking { an2.repo.resolve() } as Gate.NewDevice
        runBlocking { an2.repo.requestNewDevice(nd.circleId, nd.memberId) }
        // Returns the voter's phone; the new device is not used after asking.
        return binh
    }

    private fun proposal(p: Phone) = p.store.state.proposals.single()

    @Test fun newDeviceIsListedWithItsQuorumAndPassesWithAPinVote() {
        val binh = newDeviceOfAn(TestFamily()).open(Screen.Tabs(2))
        rule.setContent { SentinelTheme(false) { Route(binh.stack.last(), binh.ctx) } }
        waitFor("xin thêm thiết bị")
        // Bình is the only other voter, so the quorum is 1.
        waitFor("0/1 phiếu")
        tap("xin thêm thiết bị")
        tap("Đồng ý")
        tap("Ký phiếu bằng mã PIN")
        pin("2580")
        waitFor("Đã ghi phiếu của bạn")
        // Syncs so the list below reads the proposal's status from the server.
        binh.sync()
        tap("Về danh sách biểu quyết")
        waitFor("ĐÃ THÔNG QUA")
        assertEquals(1, proposal(binh).votes_cast)
    }

    @Test fun aVoterWhoJoinedAfterTheProposalIsNotOfferedTheVote() {
        val f = TestFamily()
        newDeviceOfAn(f)
        // Chi is approved after the proposal already exists.
        val chi = f.member("Chi").open(Screen.Tabs(2))
        chi.stack += Screen.ProposalDetail(proposal(chi).id)
        rule.setContent { SentinelTheme(false) { Route(chi.stack.last(), chi.ctx) } }
        waitFor("Bạn không biểu quyết đề xuất này.")
        // There is no sign button at all, not merely a disabled one.
        assertEquals(0, rule.onAllNodesWithText("Ký phiếu bằng mã PIN").fetchSemanticsNodes().size)
    }

    @Test fun wrongPinIsRefusedAndNothingIsSent() {
        val binh = newDeviceOfAn(TestFamily()).open(Screen.Tabs(2))
        binh.stack += Screen.PinConfirm(proposal(binh).id, VoteDecision.approve)
        rule.setContent { SentinelTheme(false) { Route(binh.stack.last(), binh.ctx) } }
        // 1111 is neither the PIN nor the duress code.
        pin("1111")
        waitFor("Mã PIN chưa đúng")
        binh.sync()
        assertEquals(0, proposal(binh).votes_cast)
        // The screen stays on the PIN confirmation for the same proposal.
        assertEquals(Screen.PinConfirm(proposal(binh).id, VoteDecision.approve), binh.stack.last())
    }

    @Test fun aVoteThatIsNotSentIsTakenBack() {
        val binh = newDeviceOfAn(TestFamily()).open(Screen.Tabs(2))
        val id = proposal(binh).id
        // With the server down the vote call fails; setDown is undone in finally so later tests
        // find it up.
        TestServer.server.setDown(true)
        try {
            assertEquals(VoteResult.failed, runBlocking { binh.ctx.vote(id, VoteDecision.approve, "1397") })
        } finally {
            TestServer.server.setDown(false)
        }
        // After the failure, neither the voted mark nor the duress mark remains for this proposal.
        assertEquals(null to null, binh.store.state.voted[id] to binh.store.state.duress_voters[id])
    }

    @Test fun duressVoteLooksNormalHereWhileTheOthersSeeTheAlert() {
        val f = TestFamily()
        // With Chi a second voter, the duress vote alone has the server reject the proposal at once.
        f.member("Chi")
        val binh = newDeviceOfAn(f).open(Screen.Tabs(2), live = true)
        val an = f.founder.open(Screen.Tabs(0), live = true)
        binh.stack += Screen.PinConfirm(proposal(binh).id, VoteDecision.approve)
        rule.setContent {
            SentinelTheme(false) {
                Column {
                    // The two phones split the window, each half with its own stack and ctx.
                    Box(Modifier.weight(1f)) { Route(binh.stack.last(), binh.ctx) }
                    Box(Modifier.weight(1f)) { Route(an.stack.last(), an.ctx) }
                }
            }
        }
        // An's own "online" comes back once An's channel is joined.
        rule.waitUntil(20_000) { rule.waitForIdle(); listOf(an, binh).all { it.store.presence(it.me) == PresenceStatus.online } }
        // The rejection reaches Bình's phone by realtime before the reply to the vote does.
        TestServer.server.setReplyDelay("vote-cast", 1500)
        try {
            // The duress code, not the PIN.
            pin("1397")
            waitFor("Đã ghi phiếu của bạn")
        } finally {
            TestServer.server.setReplyDelay("vote-cast", 0)
        }
        // The founder's half shows the emergency signal.
        waitFor("TÍN HIỆU KHẨN CẤP")
        tap("Về danh sách biểu quyết")
        // Bình's list still shows the proposal as open and signed, and no rejected label appears
        // anywhere on screen.
        waitFor("ĐANG MỞ")
        waitFor("Bạn đã ký phiếu")
        assertEquals(0, rule.onAllNodesWithText("BỊ TỪ CHỐI").fetchSemanticsNodes().size)
    }

    @Test fun ledgerShowsTheChainIntactAndNamesTheAlteredEntry() {
        val binh = TestFamily().member("Bình").open(Screen.Ledger)
        rule.setContent { SentinelTheme(false) { Route(binh.stack.last(), binh.ctx) } }
        waitFor("Chuỗi chữ ký hợp lệ")
        val entries = binh.store.state.ledger
        // The second ledger entry is the one altered.
        val e = entries[1]
        // The payload gains a field while the stored hash stays the same, so the check must flag
        // this entry.
        val altered = LedgerEntry(e.seq, e.circle_id, e.prev_hash, e.entry_type, e.payload + ("by" to "kẻ gian"), e.created_at, e.hash)
        // Replaces the entry only in the local store, leaving the server untouched; the ledger
        // screen recomputes from the new state.
        binh.store.update { it.copy(ledger = entries.map { x -> if (x.seq == e.seq) altered else x }) }
        waitFor("Chuỗi bị sửa đổi")
        waitFor("Mục #${e.seq} đã bị sửa")
    }
}
