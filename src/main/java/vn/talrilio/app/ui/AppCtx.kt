/*
 * Bundles the shared store, account repo, signed-in member id, navigation stack and UI callbacks
 * that screens work through. The stack's last element is the visible screen: pop never removes the
 * final one, and replace swaps the top in place. dial and passphrase read members and devices from
 * the store, and passphrase turns a pairwise device secret into a two-word code.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CancellationException
import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import vn.talrilio.app.crypto.PassphraseCode
import vn.talrilio.app.crypto.WORDLIST_VI_V1
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.CastVoteAction
import vn.talrilio.app.data.Incident
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.Proposal
import vn.talrilio.app.data.VoteDecision
import vn.talrilio.app.data.pinHash
import vn.talrilio.app.data.recordVote
import vn.talrilio.app.ui.family.MemberAction
import vn.talrilio.app.ui.family.JobResultCallback
import vn.talrilio.app.ui.protect.CheckResult
import vn.talrilio.app.ui.protect.LinkResult
import vn.talrilio.app.ui.protect.ConfirmKnownAction
import vn.talrilio.app.ui.protect.SpeakCallWarning
import vn.talrilio.app.ui.protect.runAiCheck

class AppCtx(
    val store: LiveStore,
    val account: AccountRepo,
    val me: String,
    val stack: SnapshotStateList<Screen>,
    val speak: (String) -> Unit,
    val toast: (String) -> Unit,
    val autoOpened: SnapshotStateList<String>,
    /** Mở trình gọi điện với số đã cho. */
    val openDialer: (String) -> Unit,
    /** Gọi sau khi người dùng đã đăng xuất. */
    val onSignedOut: () -> Unit,
) {
    val meMember: Member get() = store.member(me)

    /** Gọi tới số đã lưu; thiếu số thì báo cho người dùng biết. */
    fun dial(memberId: String) {
        val phone = store.member(memberId).phone
        if (phone == null) toast("Người này chưa có số điện thoại")
        else openDialer(phone)
    }

    /**
     * Cặp từ mật khẩu với [peer] trong khung 30 giây chứa [now], tính bằng HMAC-SHA256
     * trên khóa chung của hai thiết bị. Chỉ tính được khi thiết bị này là thiết bị
     * passphrase của mình. `null` khi không phải, khi peer chưa có thiết bị passphrase
     * hoặc khi không tính được khóa chung.
     */
    fun passphrase(now: Long, peer: String): PassphraseCode? {
        val me = store.me
        // Trusted only when the store lists this device as the member's passphrase device.
        val trusted = store.passphraseDevice(me)?.id == store.myDeviceId
        val secret = if (trusted) store.passphraseDevice(peer)?.let { other ->
            runCatching {
                store.keys.pairSecret(other.dh_public_key, store.circleId, me, peer)
            }.getOrNull()
        } else null
        return secret?.let { key ->
            val seconds = now / 1000
            // Example: now = 65000 ms gives 65 seconds and counter 2, the same counter as every
            // instant from 60 to 89 seconds.
            val counter = Math.floorDiv(seconds, 30L)
            val message = ByteBuffer.allocate(8).putLong(counter).array()
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key, "HmacSHA256"))
            // Masking each byte to 0..255 keeps the shifts below from sign-extending negative
            // bytes.
            val hash = mac.doFinal(message).map { it.toInt() and 0xff }
            // Cắt động kiểu TOTP: 4 bit cuối chọn vị trí, mỗi từ lấy từ 2 byte.
            val offset = hash[hash.size - 1] and 0xf
            val words = WORDLIST_VI_V1
            val size = words.size
            val first = ((hash[offset] shl 8) or hash[offset + 1]) % size
            val second = ((hash[offset + 2] shl 8) or hash[offset + 3]) % size
            // Example: at 65 seconds this gives 30 - 5 = 25 seconds left in the window.
            val remaining = 30 - (seconds % 30).toInt()
            PassphraseCode(Pair(words[first], words[second]), counter, remaining)
        }
    }

    fun pop() {
        if (stack.size > 1) stack.removeAt(stack.size - 1)
    }

    fun replace(screen: Screen) {
        // Needs a non-empty stack, and it overwrites the top screen without changing the stack's
        // depth.
        stack[stack.size - 1] = screen
    }

    /** Đường dẫn chữ của màn bảo vệ: "alert/<id>", "verifyResult/<id>", "askFamily", "passPick", "passCheck/<id>", "passFail/<id>". */
    fun push(route: String) {
        val id = route.substringAfter('/')
        when (route.substringBefore('/')) {
            "alert" -> stack.add(Screen.PAlert(id))
            "verifyResult" -> stack.add(Screen.PVerifyResult(id))
            "askFamily" -> stack.add(Screen.PAsk)
            "passPick" -> stack.add(Screen.PPassPick)
            "passCheck" -> stack.add(Screen.PPassCheck(id))
            "passFail" -> stack.add(Screen.PPassFail(id))
        }
    }

    fun goHome() = NavigateAction(this, 25)()
    fun callMember(m: Member?) = MemberAction(m, this, 11)()
    fun callFamily(m: Member?) = callMember(m)
    fun onCall(m: Member) = dial(m.id)
    fun onMatHieu(m: Member) = MemberAction(m, this, 7)()
    fun readAloud(text: String) = speak(text)
    fun readAloud(name: String, member: Member?) = SpeakCallWarning(this, member, name)()
    fun confirmKnown(member: Member?, xung: String) = ConfirmKnownAction(this, member, xung)()
    fun openedAlert(alert: Alert) = autoOpenAlert(this, alert)
    fun requestVerify(memberId: String) = MemberAction(store.member(memberId), this, 12)()
    fun openProposal(id: String) = stack.add(Screen.ProposalDetail(id))
    fun openPin(p: Proposal, decision: VoteDecision?) = AppAction(mutableStateOf(decision), this, p, 9)()
    fun openIncident(incident: Incident) = JobResultCallback(this, 1)(incident.id)
    fun fetchLedger(genesis: String) = loadLedger(store, genesis)
    fun onRotateCode() = NavigateAction(this, 2)()
    fun onTab(t: Screen.Tabs) = SelectTabAction(this, t.tab)()
    fun onCalling(s: Screen.Calling) = dialAndPop(this, s)

    /** Chấm điểm tin nhắn bằng AI (máy chủ), mất mạng thì bằng luật trên máy; kết quả từng link vào [links]. */
    suspend fun checkMessage(text: String, links: MutableState<List<LinkResult>> = mutableStateOf(emptyList())): CheckResult {
        val result = mutableStateOf<CheckResult?>(null)
        runAiCheck(text, this, result, links, mutableStateOf(true))
        return result.value!!
    }

    /**
     * Ký phiếu sau khi so [pin] với pin_hash (phiếu thường) hoặc duress_hash (phiếu ký dưới ép buộc,
     * trông y như phiếu thường). Sai PIN thì không gửi gì.
     */
    suspend fun vote(proposalId: String, decision: VoteDecision, pin: String): VoteResult {
        val p = account.session.p
        val hash = pinHash(pin, p.getString("pin_salt", "")!!)
        val duress = when (hash) {
            p.getString("pin_hash", null) -> false
            p.getString("duress_hash", null) -> true
            else -> return VoteResult.wrongPin
        }
        val proposal = store.state.proposals.firstOrNull { it.id == proposalId } ?: return VoteResult.failed
        // Recorded before sending, so a proposal.upserted that arrives before the reply is already
        // covered for a duress vote.
        val before = store.state
        store.update { it.recordVote(proposalId, me, duress) }
        return try {
            CastVoteAction(store, proposal, decision, duress)()
            VoteResult.ok
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            store.update { it.copy(voted = before.voted, duress_voters = before.duress_voters) }
            toast("Ký phiếu: ${e.message}")
            VoteResult.failed
        }
    }
}

/** Kết quả ký phiếu: ok, sai PIN (màn rung, không gửi gì) hoặc gửi không được. */
enum class VoteResult { ok, wrongPin, failed }
