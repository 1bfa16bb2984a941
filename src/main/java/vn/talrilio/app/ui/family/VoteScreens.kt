/*
 * Renders the voting flow for a group's proposals: a sorted list of proposals, a detail screen
 * where the member picks approve or reject, a four-digit PIN pad that casts the vote, a
 * confirmation screen, and a ledger screen. Every screen reads from ctx.store.state and moves on
 * only through AppCtx navigation calls (openProposal, openPin, replace, pop), so the order is
 * list, then detail, then PIN, then done. The chosen decision lives in local state on the detail
 * screen and is handed to the PIN screen. The vote itself is submitted only from PinConfirmScreen,
 * once four digits are entered. Shared helpers turn proposal kinds, evidence signals and statuses
 * into Vietnamese labels and chip colours.
 */
package vn.talrilio.app.ui.family

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import vn.talrilio.app.crypto.verifyLedgerChain
import vn.talrilio.app.data.Proposal
import vn.talrilio.app.data.ProposalStatus
import vn.talrilio.app.data.TrustState
import vn.talrilio.app.data.VoteDecision
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.ui.VoteResult
import vn.talrilio.app.ui.components.Footnote
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Gone
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.OutlineButton
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.TopBar
import vn.talrilio.app.ui.components.rememberNow
import vn.talrilio.app.ui.components.secondsUntil
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

/**
 * Maps a proposal's kind code to the verb phrase used in titles. title() falls back to the raw
 * kind when a code is missing here, so a new kind still shows up, just untranslated.
 */
val KIND_VI = mapOf(
    "add_device" to "xin thêm thiết bị",
    "recover_member" to "xin khôi phục",
    "remove_member" to "xin xóa thành viên",
    "change_role" to "xin đổi vai trò",
)
/**
 * Labels for evidence signal codes, used by SignalChips. Unknown codes are shown as the raw code
 * instead of being dropped.
 */
val SIGNAL_VI = mapOf(
    "unknown_device" to "Thiết bị lạ",
    "ip_country_changed" to "Đổi quốc gia",
    "attestation_failed" to "Máy không chính chủ",
    "mass_member_change" to "Thay đổi hàng loạt",
    "privilege_request" to "Xin nâng quyền",
    "biometric_failures" to "Sai sinh trắc nhiều lần",
    "verified_on_home_device" to "Đã xác minh trên máy quen",
)

/** Tiêu đề tiếng Việt của đề xuất. */
fun Proposal.title(ctx: AppCtx): String {
    val who = ctx.store.member(subject_member_id).display_name
    // The title is built from the subject's display name, the translated kind and an optional
    // model suffix. For example, kind "add_device" with payload model "X" gives "Tài khoản của
    // <name> xin thêm thiết bị X".
    val action = KIND_VI[kind] ?: kind
    // The safe cast means a missing or non-string "model" entry yields null, and the suffix is
    // then left off entirely.
    val model = payload["model"] as? String
    return "Tài khoản của $who $action" + (model?.let { " $it" } ?: "")
}

/**
 * A selectable vote option exposed to accessibility as a radio button. When on is true the fill
 * and border both take the given colour and the text turns white; when false it keeps the neutral
 * look, so the caller decides which single option is on.
 */
@Composable
fun ChoiceButton(
    text: String, on: Boolean, color: Color, modifier: Modifier, onTap: () -> Unit,
) {
    Box(
        modifier.heightIn(min = 52.dp).clip(RoundedCornerShape(16.dp))
            .background(if (on) color else Sx.Raised)
            .border(1.5.dp, if (on) color else Sx.LineStrong, RoundedCornerShape(16.dp))
            .clickable(role = Role.RadioButton, onClick = onTap),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = if (on) Color.White else Sx.Ink, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
}

/* ─── Tab Bỏ phiếu ───────────────────────────────────────────── */

@Composable
fun VoteTab(ctx: AppCtx) {
    val me = ctx.me
    // Proposals are shown in ascending unlocks_at order, so the one whose voting opens soonest
    // comes first.
    val proposals = ctx.store.state.proposals.sortedBy { it.unlocks_at }
    val now = rememberNow()
    ScreenColumn {
        // This banner depends only on the store-wide threatL3 flag, not on any single proposal.
        // mergeDescendants makes the icon and the warning read as one accessibility node.
        if (ctx.store.threatL3) {
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Sx.L3Soft)
                    .semantics(mergeDescendants = true) {}.padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                SIcon(Ic.ShieldOff, Sx.L3Text, 18.dp)
                Text(
                    "Có cảnh báo đang đăng ký. Tài khoản dự thảo đang khóa và thiết bị lạ không thể biểu quyết tới khi xử lý xong.",
                    color = Sx.L3Text, fontSize = 13.sp,
                )
            }
        }
        // The empty message sits alongside the loop below; with no proposals the loop draws
        // nothing, so only this message shows.
        if (proposals.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(vertical = 48.dp), contentAlignment = Alignment.Center) {
                Text("Chưa có đề xuất nào — nhóm đang rất yên.", color = Sx.Ink3)
            }
        }
        proposals.forEach { proposal ->
            // An empty eligible_voter_ids list counts as everyone being eligible. A non-empty list
            // restricts voting to the members it names.
            val eligible = proposal.eligible_voter_ids.isEmpty() || me in proposal.eligible_voter_ids
            val meMember = ctx.meMember
            // Being allowed to vote needs both the voter role and a normal trust state. Any other
            // trust state hides the option even for a listed voter.
            val voter = vn.talrilio.app.data.Role.voter in meMember.roles &&
                meMember.trust_state == TrustState.normal
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Sx.Raised)
                    .border(1.dp, Sx.Line, RoundedCornerShape(18.dp))
                    .clickable(role = Role.Button) { ctx.openProposal(proposal.id) }.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                ProposalSummary(proposal, ctx, me in proposal.voter_ids, now)
                // The already-voted line is checked first, so a member who voted and later lost
                // eligibility still sees that their vote was counted. When neither line applies,
                // nothing is added and the card tap leads to voting.
                if (me in proposal.voter_ids) {
                    // ProposalSummary already shows that this member has signed.
                } else if (!(voter && eligible)) {
                    Text("Bạn không biểu quyết đề xuất này.", color = Sx.Ink3, fontSize = 13.sp)
                }
            }
        }
    }
}

/**
 * Draws one coloured chip per evidence item and returns early so that no empty FlowRow takes up
 * space.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SignalChips(p: Proposal) {
    if (p.evidence.isEmpty()) return
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        p.evidence.forEach { s ->
            val (text, color, soft) = when (s.risk_level) {
                // Risks 1 and 2 get warning colours, risks 3 and 4 get a score prefix such as "3/4
                // Thiết bị lạ", and every other level, including 0 and values above 4, falls
                // through to the brand colours with no prefix.
                1, 2 -> Triple(SIGNAL_VI[s.signal] ?: s.signal, Sx.WarnText, Sx.WarnSoft)
                in 3..4 -> Triple("${s.risk_level}/4 ${SIGNAL_VI[s.signal] ?: s.signal}", Sx.L3Text, Sx.L3Soft)
                else -> Triple(SIGNAL_VI[s.signal] ?: s.signal, Sx.BrandDeep, Sx.BrandSoft)
            }
            Text(
                text, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clip(CircleShape).background(soft).padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
    }
}

/**
 * The when is used as an expression, so it must cover every ProposalStatus. Adding a status to the
 * enum will not compile until it is given a label and colours here.
 */
@Composable
fun StatusChip(status: ProposalStatus) {
    val (text, color, soft) = when (status) {
        ProposalStatus.open -> Triple("ĐANG MỞ", Sx.BrandDeep, Sx.BrandSoft)
        ProposalStatus.approved -> Triple("ĐÃ THÔNG QUA", Sx.SafeText, Sx.SafeSoft)
        ProposalStatus.rejected -> Triple("BỊ TỪ CHỐI", Sx.L3Text, Sx.L3Soft)
        ProposalStatus.vetoed -> Triple("BỊ CHẶN", Sx.L3Text, Sx.L3Soft)
        ProposalStatus.expired -> Triple("HẾT HẠN", Sx.Ink3, Sx.Sunken)
    }
    Text(
        text, color = color, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.3.sp,
        modifier = Modifier.clip(CircleShape).background(soft).padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/**
 * The two-thirds threshold is fixed text here, just like the "2/3" inside VoteTab and
 * VoteDoneScreen; changing the rule means editing all of these strings.
 */
@Composable
fun RequirePill() {
    Text(
        "Cần 2/3 người", color = Sx.BrandDeep, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(CircleShape).background(Sx.BrandSoft).padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/* ─── Chi tiết đề xuất & bỏ phiếu ────────────────────────────── */

@Composable
fun ProposalScreen(ctx: AppCtx, proposalId: String) {
    val me = ctx.me
    // When the id is not in the current proposals, control passes to Gone and nothing else of this
    // screen is composed.
    val proposal = ctx.store.state.proposals.firstOrNull { it.id == proposalId } ?: run { Gone(ctx); return }
    val subject = ctx.store.member(proposal.subject_member_id)
    val now = rememberNow()
    // The voted check reads the per-proposal voted map in the state, not the proposal's voter_ids
    // that VoteTab uses.
    val voted = ctx.store.state.voted[proposal.id].orEmpty().contains(me)
    // Like VoteTab, a non-empty eligible_voter_ids list limits voting to the members it names;
    // this check also stops the proposal's own subject from voting on it.
    val canVote = ctx.meMember.roles.contains(vn.talrilio.app.data.Role.voter) &&
        ctx.meMember.trust_state == TrustState.normal &&
        me != proposal.subject_member_id &&
        (proposal.eligible_voter_ids.isEmpty() || me in proposal.eligible_voter_ids)
    // secs only controls the "opens at" hint shown below; the vote buttons further down do not
    // look at it.
    val secs = secondsUntil(now, proposal.unlocks_at)
    // The chosen decision is held only in this screen's remembered state and is null until a
    // choice is tapped. Leaving the screen clears it.
    var pending by remember { mutableStateOf<VoteDecision?>(null) }

    Column(Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Biểu quyết", ctx::pop) { Footnote("Bước 2/3") }

        ScreenColumn(Modifier.weight(1f)) {
            // The lock warning shows only while the proposal is still open; closed proposals get
            // no banner even when threatL3 is set.
            if (ctx.store.threatL3 && proposal.status == ProposalStatus.open) {
                Row(
                    Modifier.clip(RoundedCornerShape(12.dp)).background(Sx.L3Soft)
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
                ) {
                    SIcon(Ic.ShieldOff, Sx.L3Text, 16.dp)
                    Text(
                        "Tài khoản dự thảo đang khóa vì có cảnh báo. Xử lý cảnh báo trước khi biểu quyết.",
                        color = Sx.L3Text, fontSize = 13.sp,
                    )
                }
            }

            ProposalDetail(subject, proposal, ctx, now, secs)
        }

        // Thanh biểu quyết dính dưới cùng: luôn thấy dù đang cuộn.
        Column(
            Modifier.fillMaxWidth().background(Sx.Raised)
                .border(1.dp, Sx.Line).windowInsetsPadding(WindowInsets.navigationBars)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The branch order matters: closed proposals show nothing, a recorded vote wins over
            // losing vote rights, and only then are the choice buttons offered.
            when {
                proposal.status != ProposalStatus.open ->
                    Unit
                voted -> Text(
                    "Đã ghi nhận phiếu của bạn · đang chờ người khác",
                    color = Sx.Ink2, style = MaterialTheme.typography.titleMedium,
                )
                !canVote -> Text(
                    "Bạn không biểu quyết đề xuất này.",
                    color = Sx.Ink3, style = MaterialTheme.typography.bodyMedium,
                )
                else -> {
                    Row(Modifier.semantics {}, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ChoiceButton(
                            "Đồng ý", pending == VoteDecision.approve, Sx.Safe,
                            Modifier.weight(1f),
                        ) { pending = VoteDecision.approve }
                        ChoiceButton(
                            "Từ chối", pending == VoteDecision.reject, Sx.L3,
                            Modifier.weight(1f),
                        ) { pending = VoteDecision.reject }
                    }
                    // The button stays disabled until a decision is picked, so openPin is reached
                    // only with a non-null pending value.
                    PillButton("Ký phiếu bằng mã PIN", enabled = pending != null, modifier = Modifier.fillMaxWidth(), icon = Ic.Lock) {
                        ctx.openPin(proposal, pending)
                    }
                }
            }
        }
    }
}

/** Header of a proposal's detail: subject, title, when it was proposed and the vote rule. */
@Composable
internal fun ColumnScope.ProposalHeader(proposal: Proposal, ctx: AppCtx, now: Long) {
    val subject = ctx.store.member(proposal.subject_member_id)
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        if (subject.id.isNotEmpty()) MemberAvatar(subject, null, 46.dp)
        Column(Modifier.weight(1f)) {
            Text(proposal.title(ctx), fontWeight = FontWeight.ExtraBold)
            if (subject.id.isNotEmpty()) {
                Text("Thành viên: ${subject.display_name}", color = Sx.Ink3, fontSize = 13.sp)
            }
        }
    }
    Divider(color = Sx.Line)
    Text(
        "ĐỀ XUẤT LÚC ${proposal.proposed_at.friendly()}",
        color = Sx.Ink3, fontSize = 12.sp, fontWeight = FontWeight.Bold,
    )
    Text("Biểu quyết lúc ${proposal.unlocks_at.friendly()}", fontWeight = FontWeight.SemiBold)
    RequirePill()
    // The unlock hint appears only while unlocks_at is still in the future, measured
    // against the ticking now.
    if (secondsUntil(now, proposal.unlocks_at) > 0) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SIcon(Ic.AccessTime, Sx.Ink3, 14.dp)
            Text("Mở biểu quyết lúc ${proposal.unlocks_at.friendly()}", color = Sx.Ink3, fontSize = 13.sp)
        }
    }
}

/** Local "HH:mm dd/MM" of an ISO timestamp. */
fun String.friendly(): String =
    OffsetDateTime.parse(this).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm dd/MM"))

/* ─── Ký phiếu bằng PIN ──────────────────────────────────────── */

@Composable
fun PinConfirmScreen(ctx: AppCtx, proposalId: String, decision: VoteDecision) {
    // Digits typed so far. When it reaches four characters, the LaunchedEffect below submits the
    // vote.
    var pin by remember { mutableStateOf("") }
    val shake = remember { Animatable(0f) }
    // Counts failed attempts. Each increment restarts the shake effect, and any value above zero
    // keeps the error line visible.
    val shakeKey = remember { mutableIntStateOf(0) }
    // The zero check skips the shake on first composition. Each failure then plays five 70 ms
    // steps through the offsets 11, -9, 7, -4 and 0 px, about 350 ms in all, and ends at rest.
    LaunchedEffect(shakeKey.intValue) {
        if (shakeKey.intValue == 0) return@LaunchedEffect
        for (x in floatArrayOf(11f, -9f, 7f, -4f, 0f)) shake.animateTo(x, tween(70))
    }
    // Backspace on an empty PIN leaves it empty, because dropLast on an empty string returns an
    // empty string. The blank grid key never reaches here, since PinKey draws it as a spacer with
    // no click.
    fun press(k: String) { pin = if (k == "⌫") pin.dropLast(1) else pin + k }
    // Keyed on pin, so each keystroke re-runs this check. Only a result of VoteResult.ok swaps the
    // screen for the done screen; every other result clears the digits and triggers the shake and
    // the error text.
    LaunchedEffect(pin) {
        if (pin.length == 4) {
            when (ctx.vote(proposalId, decision, pin)) {
                VoteResult.ok -> ctx.replace(Screen.VoteDone)
                else -> { pin = ""; shakeKey.intValue++ }
            }
        }
    }

    Column(Modifier.fillMaxSize().background(Sx.Bg).windowInsetsPadding(WindowInsets.navigationBars)) {
        TopBar("Ký phiếu", ctx::pop) { Footnote("Bước 3/3") }
        Column(
            Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(26.dp)).background(Sx.Raised)
                .border(1.dp, Sx.Line, RoundedCornerShape(26.dp))
                .padding(start = 16.dp, top = 22.dp, end = 16.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Nhập PIN để ký phiếu “${if (decision == VoteDecision.approve) "Đồng ý" else "Từ chối"}”",
                fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
            )
            // The shake value is applied as a horizontal pixel offset to the dot row only. The
            // content description reads out how many of the four digits are filled.
            Row(
                Modifier.offset { IntOffset(shake.value.toInt(), 0) }
                    .semantics { contentDescription = "Mã PIN gồm bốn chữ số, đã nhập ${pin.length}" },
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                repeat(4) { i ->
                    val filled = i < pin.length
                    Box(
                        Modifier.size(16.dp).clip(CircleShape).background(
                            if (filled) Sx.Brand else Sx.Raised,
                        ).border(2.dp, if (filled) Sx.Brand else Sx.Dash, CircleShape),
                    )
                }
            }
            // A single space is shown before the first failure so the line keeps its height, which
            // stops the keypad from jumping when the error appears.
            Text(
                if (shakeKey.intValue > 0) "Mã PIN chưa đúng, thử lại nhé" else " ",
                color = Sx.L3Text, style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.weight(1f))
            // The empty string in the bottom-left cell keeps the 0 key centred; PinKey turns it
            // into a spacer the same height as the other keys.
            val rows = listOf(
                listOf("1", "2", "3"), listOf("4", "5", "6"),
                listOf("7", "8", "9"), listOf("", "0", "⌫"),
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                rows.forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { key ->
                            PinKey(key, Modifier.weight(1f)) { press(key) }
                        }
                    }
                }
            }
            Text(
                "ký số ECDSA P-256 · khóa chỉ nằm trên máy này",
                color = Sx.Ink3, fontSize = 11.sp, fontFamily = Mono,
                textAlign = TextAlign.Center,
            )
        }
        Gap(8)
    }
}

@Composable
fun PinKey(key: String, modifier: Modifier, onTap: () -> Unit) {
    // An empty key returns a spacer that still takes the row weight and the 56 dp minimum height,
    // so the grid stays aligned.
    if (key.isEmpty()) {
        Spacer(modifier.heightIn(min = 56.dp))
        return
    }
    // The interaction source is passed to clickable so the pressed state can drive the scale and
    // the background. With indication null, that scale and colour change is the only press
    // feedback.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // The backspace key keeps a transparent background even while pressed. It is announced as
    // "Xóa" rather than as a digit.
    val isBack = key == "⌫"
    Box(
        modifier.heightIn(min = 56.dp)
            .scale(if (pressed) 0.92f else 1f)
            .clip(RoundedCornerShape(18.dp))
            .background(
                if (isBack) Color.Transparent
                else if (pressed) Sx.BrandSoft else Sx.Bg,
            )
            .clickable(
                interactionSource = src, indication = null,
                role = Role.Button, onClick = onTap,
            )
            .semantics { contentDescription = if (isBack) "Xóa" else "Số $key" },
        contentAlignment = Alignment.Center,
    ) {
        if (isBack) SIcon(Ic.Backspace, Sx.Ink2, 26.dp)
        else Text(key, color = Sx.Ink, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun VoteDoneScreen(ctx: AppCtx) {
    // The check mark starts at half size, grows to 1.1 over 260 ms, then settles to 1 over 140 ms,
    // for about 400 ms in all. This runs once, when the screen first composes.
    val mark = remember { Animatable(0.5f) }
    LaunchedEffect(Unit) {
        mark.animateTo(1.1f, tween(260))
        mark.animateTo(1f, tween(140))
    }
    Column(
        Modifier.fillMaxSize().background(Sx.Bg)
            .windowInsetsPadding(WindowInsets.navigationBars).padding(16.dp),
    ) {
        Column(
            Modifier.fillMaxWidth().weight(1f)
                .clip(RoundedCornerShape(26.dp)).background(Sx.Raised)
                .border(1.dp, Sx.Line, RoundedCornerShape(26.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(88.dp).scale(mark.value)
                    .clip(CircleShape).background(Sx.BrandSoft),
                contentAlignment = Alignment.Center,
            ) { SIcon(Ic.Check, Sx.Brand, 44.dp) }
            Text("Đã ghi phiếu của bạn", style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
            Text(
                "Phiếu đã được ký số. Kết quả hiện khi đủ 2/3 phiếu hoặc khi hết giờ biểu quyết.",
                color = Sx.Ink2, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge,
            )
            Gap(8)
            // The PIN screen was swapped out by replace, so one pop leaves the proposal's detail and
            // a second returns to the vote list under it.
            OutlineButton("Về danh sách biểu quyết", Modifier.fillMaxWidth(), onClick = { ctx.pop(); ctx.pop() })
        }
    }
}

// ── Sổ cái ──────────────────────────────────────────────────────────────────

@Composable
fun LedgerScreen(ctx: AppCtx) {
    val snap = ctx.store.state
    // Hash gốc lưu trên máy cho nhóm này; nếu chưa có thì dùng hash của nhóm.
    val genesis = remember {
        // Computed once by remember with no key, so if the stored value or the circle hash changes
        // later, this screen keeps the first value it read.
        ctx.account.session.p.getString("genesis_${ctx.store.circleId}", null) ?: snap.circle.genesis_hash
    }
    // The fetch is launched once per entry to the screen with the chosen genesis. The screen shows
    // a loading text until snap.ledger becomes non-empty.
    LaunchedEffect(Unit) { ctx.fetchLedger(genesis) }
    val entries = snap.ledger
    if (entries.isEmpty()) {
        Column(Modifier.fillMaxSize().background(Sx.Bg)) {
            TopBar("Sổ cái gia đình", ctx::pop)
            Text("Đang tải sổ cái…", color = Sx.Ink2, modifier = Modifier.padding(24.dp))
        }
        return
    }
    // Verification runs again only when the entries list changes, not on every recomposition.
    val verdict = remember(entries) { verifyLedgerChain(genesis, entries) }
    // The first "#<digits>" in the verdict text becomes brokenAt; for example, a verdict
    // containing "#7" gives 7. A null verdict, or one with no such number, gives Int.MAX_VALUE.
    // The verdict, the state snapshot and brokenAt are all passed on to LedgerChainCheck.
    val brokenAt = Regex("""#(\d+)""").find(verdict.orEmpty())?.groupValues?.get(1)?.toInt()
        ?: Int.MAX_VALUE
    Column(Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Sổ cái gia đình", ctx::pop)
        ScreenColumn(Modifier.weight(1f)) { LedgerChainCheck(verdict, snap, brokenAt) }
    }
}
