/*
 * Renders the screens a protected member sees: a home hero that switches between a calm watch
 * state and an alert band, the L2 warning or L3 cooling view for an alert, asking a family member
 * to vouch for a contact, checking a caller's passphrase, and full-screen verdicts. Every screen
 * reads ctx.store.state and navigates through ctx.push, ctx.pop and ctx.goHome using string routes
 * such as "alert/<id>" or "verifyResult/<id>". ProtectedHome and AskWaitScreen watch state with
 * LaunchedEffect and push detail screens on their own; the shared ctx.autoOpened set ensures each
 * alert or answered request is pushed at most once. ResultScreen, SimpleColumn and SmallChipButton
 * are the shared building blocks, and xung plus cap produce the form of address used throughout
 * the texts.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.AlertLevel
import vn.talrilio.app.data.AlertStatus
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.PresenceStatus
import vn.talrilio.app.data.TrustState
import vn.talrilio.app.data.VerifyStatus
import vn.talrilio.app.data.Role as MemberRole
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.AiExplanation
import vn.talrilio.app.ui.components.BackCircle
import vn.talrilio.app.ui.components.BigActionButton
import vn.talrilio.app.ui.components.EaseOut
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Gone
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.components.ReadAloudPill
import vn.talrilio.app.ui.components.SimTag
import vn.talrilio.app.ui.components.TacticChips
import vn.talrilio.app.ui.components.TopBar
import vn.talrilio.app.ui.components.avatarColor
import vn.talrilio.app.ui.components.hhmm
import vn.talrilio.app.ui.components.initialOf
import vn.talrilio.app.ui.components.rememberNow
import vn.talrilio.app.ui.components.rememberReduceMotion
import vn.talrilio.app.ui.components.secondsUntil
import vn.talrilio.app.ui.family.FamilyMembersContent
import vn.talrilio.app.ui.family.ActionSectionContent
import vn.talrilio.app.ui.family.NoPassphrase
import vn.talrilio.app.ui.theme.Sx
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Lowercase kinship words that xung accepts as a form of address; xung lowercases its input before
 * matching, so entries must stay lowercase.
 */
val KINSHIP = listOf(
    "ông", "bà", "bố", "mẹ", "ba", "má", "cô", "chú", "bác",
    "dì", "cậu", "mợ", "thím", "anh", "chị", "em",
)

/**
 * Uppercases only the first character and leaves the rest untouched, so "bà" becomes "Bà"; an
 * empty string comes back empty. Used wherever a form of address or a reason_vi starts a sentence.
 */
fun cap(value: String): String =
    value.replaceFirstChar { it.uppercase() }

/** How the app addresses the current member: the first word of relation_vi if it is a kinship term, else "bạn". */
fun xung(ctx: AppCtx): String {
    // Trimming and lowercasing let " Bà nội" match the same way as "bà nội".
    val rel = ctx.store.member(ctx.me).relation_vi.trim().lowercase()
    // Splits on single spaces and keeps the first word: "bà nội" gives "bà", which is returned;
    // "hàng xóm" gives "hàng", which is not in KINSHIP, so the result is "bạn". An empty relation
    // yields an empty head and also falls back to "bạn".
    val head = rel.split(" ").firstOrNull().orEmpty()
    return if (head in KINSHIP) head else "bạn"
}

/** ProtectedHome — the protected member's home. */
@Composable
fun ProtectedHome(ctx: AppCtx) {
    val me = ctx.me
    val store = ctx.store
    val state = store.state
    // Picks the most pressing alert about this member that is still open or claimed: the greatest
    // level wins, and among equal levels the greatest id wins, both by their natural ordering. The
    // result is null when none match, and the watch hero is shown instead.
    val alert = store.state.alerts
        .filter { it.subject_member_id == me && (it.status == AlertStatus.open || it.status == AlertStatus.claimed) }
        .maxWithOrNull(compareBy({ it.level }, { it.id }))
    // Other members that are active; the member's own id is excluded.
    val family = state.members.filter {
        it.id != me && it.status == "active"
    }
    // Only online members in the normal trust state are passed to WatchHero, so the orbiting
    // avatars show who can respond right now.
    val onlineFamily = family.filter {
        store.presence(it.id) == PresenceStatus.online && it.trust_state == TrustState.normal
    }

    // Opens the alert detail once per alert.
    val autoOpened = ctx.autoOpened
    // Keyed on both id and level, so the effect reruns when a different alert becomes the top one
    // or the current one changes level. The autoOpened check means a level change on an
    // already-opened alert does not push the detail screen again.
    LaunchedEffect(alert?.id, alert?.level) {
        val current = alert ?: return@LaunchedEffect
        if (current.id !in autoOpened) {
            // Recorded before pushing so that any rerun of this effect, on this or a later
            // composition, finds the id and skips it.
            autoOpened.add(current.id)
            ctx.push("alert/${current.id}")
        }
    }

    // Shows each answered verify request once; keys are prefixed "req:" to stay apart from alert ids.
    val myResolvedRequests = state.verify_requests
        .filter { it.requester_member_id == me && it.status != VerifyStatus.pending }
    val reportedIds = myResolvedRequests.map { it.id }
    // Keyed on the list of answered request ids, so it reruns each time another request of this
    // member stops being pending. Every newly answered request pushes its own result screen, so
    // two answers that arrive together stack two screens.
    LaunchedEffect(reportedIds) {
        myResolvedRequests.forEach { req ->
            if ("req:${req.id}" !in autoOpened) {
                autoOpened.add("req:${req.id}")
                ctx.push("verifyResult/${req.id}")
            }
        }
    }

    // Greeting, the alert or watch hero, the sense nudge, the actions and the hold-to-confirm
    // "Tôi cần giúp"; the online family orbit the hero and are named in the status line.
    SimpleColumn {
        ActionSectionContent(alert, ctx, ArrayList(onlineFamily), ArrayList(onlineFamily))(this)
    }
}

/** WatchHero — calm state: breathing shield with family members orbiting it. */
@Composable
fun WatchHero(ctx: AppCtx, responders: List<Member>) {
    // When reduced motion is on, the sweeping arc and the ripple are not drawn and the avatars
    // stay at orbit angle 0.
    val reduceMotion = rememberReduceMotion()
    val infinite = rememberInfiniteTransition(label = "watch")
    // One full turn every 6 seconds, at constant speed, drives the radar arc.
    val sweep by infinite.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(6000, easing = LinearEasing)),
        label = "sweep",
    )
    // The avatars complete a full circle only once every 90 seconds, so they drift slowly.
    val orbit by infinite.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(90000, easing = LinearEasing)),
        label = "orbit",
    )
    // Runs 0→1 in 3.2 s and then restarts from 0, driving the expanding ripple.
    val breathe by infinite.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(3200, easing = EaseOut)),
        label = "breathe",
    )
    // At most six family avatars are placed on the ring; the rest are not drawn.
    val orbiters = responders.take(6)

    Column(
        // Merged into a single accessibility node.
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(32.dp))
            .background(Sx.Night)
            .padding(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 22.dp)
            .semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The outer box is larger than the 208 dp canvas so the avatars, centred and then pushed
        // 104 dp outwards, have room around the rings.
        Box(modifier = Modifier.size(236.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.size(208.dp)) {
                val c = Offset(size.width / 2f, size.height / 2f)
                // Radii are written in dp units and multiplied by density to get pixels. Here 104
                // dp is half of the 208 dp canvas, so the outer ring touches its edge.
                drawCircle(Color.White.copy(alpha = 0.06f), radius = 104f * density, center = c)
                drawCircle(Color.White.copy(alpha = 0.055f), radius = 78f * density, center = c)
                if (!reduceMotion) {
                    // drawArc measures 0° at 3 o'clock, so subtracting 90 starts the 45° arc at 12
                    // o'clock when sweep is 0. The 104 dp square bounding box gives the arc a 52
                    // dp radius.
                    drawArc(
                        color = Sx.Mint.copy(alpha = 0.5f),
                        startAngle = sweep - 90f,
                        sweepAngle = 45f,
                        useCenter = false,
                        topLeft = Offset(c.x - 52f * density, c.y - 52f * density),
                        size = Size(104f * density, 104f * density),
                        style = Stroke(width = 2.5f * density, cap = StrokeCap.Round),
                    )
                    // The ripple grows from 52 dp to 96 dp while its alpha fades from 0.22 to 0.
                    // At breathe = 0.5 it is 74 dp wide in radius at alpha 0.11.
                    drawCircle(
                        color = Sx.Mint.copy(alpha = 0.22f * (1f - breathe)),
                        radius = (52f + 44f * breathe) * density,
                        center = c,
                        style = Stroke(width = 2f * density),
                    )
                }
            }
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(Sx.Night2)
                    .border(1.5.dp, Sx.Mint, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                SIcon(Ic.ShieldCheck, Sx.Mint, 42.dp)
            }
            orbiters.forEachIndexed { i, orbiter ->
                val orbitAngle = if (reduceMotion) 0f else orbit
                // Spaces the avatars evenly, adds the orbit rotation and subtracts 90° so the
                // first one sits at the top. With three avatars at orbit 0 the angles are −90°,
                // 30° and 150°: top, lower right and lower left. The division cannot hit zero
                // because forEachIndexed does not run on an empty list.
                val a = Math.toRadians(i * 360.0 / orbiters.size + orbitAngle.toDouble() - 90.0)
                Box(
                    modifier = Modifier
                        .offset {
                            // Converts the 104 dp ring radius to pixels inside the offset lambda.
                            // Screen y grows downward, so increasing angles move the avatars
                            // clockwise.
                            val r = 104f.dp.toPx()
                            IntOffset((r * cos(a).toFloat()).roundToInt(), (r * sin(a).toFloat()).roundToInt())
                        }
                        .size(44.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(avatarColor(orbiter))
                            .border(3.dp, Sx.Night, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(initialOf(orbiter), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    }
                    // The badge is a Night-coloured circle, then 2 dp of padding, then an
                    // Online-coloured circle clipped inside it. This draws a green dot with a dark
                    // ring that separates it from the avatar.
                    if (ctx.store.presence(orbiter.id) == PresenceStatus.online) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .size(12.dp)
                                .clip(CircleShape)
                                .background(Sx.Night)
                                .padding(2.dp)
                                .clip(CircleShape)
                                .background(Sx.Online),
                        )
                    }
                }
            }
        }
        // xung is evaluated for each text, and cap capitalises it only where it begins the
        // sentence.
        Text(
            text = "${cap(xung(ctx))} đang an toàn",
            color = Sx.NightInk,
            style = MaterialTheme.typography.displayMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            text = "SENTINEL đang canh giúp ${xung(ctx)}. Có gì lạ, cả nhà biết ngay.",
            color = Sx.NightInk2,
            fontSize = 19.sp,
            lineHeight = 26.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/** AlertHero — alert band; opens the alert detail on tap. */
@Composable
fun AlertHero(alert: Alert, onClick: () -> Unit) {
    // L3 alerts get the deep red palette; every other level gets the amber one.
    val isL3 = alert.level == AlertLevel.L3
    val bg = if (isL3) Sx.L3Deep else Sx.AmberNight
    // c1 fills the icon disc, while c2 is the accent used for the rings, border, icon and button
    // background. The button text uses bg so it contrasts with the c2 button.
    val c1 = if (isL3) Color(0xFF4A1A20) else Sx.AmberNight2
    val c2 = if (isL3) Color(0xFFF6D9DC) else Sx.Amber
    val reduceMotion = rememberReduceMotion()
    val infinite = rememberInfiniteTransition(label = "alertHero")
    val b by infinite.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(3200, easing = EaseOut)),
        label = "b",
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(32.dp))
            .background(bg)
            .padding(start = 22.dp, top = 18.dp, end = 22.dp, bottom = 22.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(modifier = Modifier.size(196.dp), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.size(180.dp)) {
                val c = Offset(size.width / 2f, size.height / 2f)
                // With reduced motion the rings freeze at their resting radii of 80, 62 and 48 dp.
                val bs = if (reduceMotion) 0f else b
                // Each ring grows by a different amount, so at b = 1 the radii reach 98, 84 and 74
                // dp and the rings pulse outward unevenly, fainter towards the outside.
                drawCircle(c2.copy(alpha = 0.14f), radius = (80f + 18f * bs) * density, center = c)
                drawCircle(c2.copy(alpha = 0.10f), radius = (62f + 22f * bs) * density, center = c)
                drawCircle(c2.copy(alpha = 0.07f), radius = (48f + 26f * bs) * density, center = c)
            }
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(c1)
                    .border(1.5.dp, c2, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                SIcon(Ic.Alert, c2, 40.dp)
            }
        }
        Text(
            text = "Có điều đáng ngờ",
            color = Color(0xFFFFF4E6),
            style = MaterialTheme.typography.displayMedium,
            textAlign = TextAlign.Center,
        )
        // The reason is capitalised and given a closing period so it reads as a sentence.
        Text(
            text = "${cap(alert.reason_vi)}.",
            color = Color(0xFFE8CFB5),
            fontSize = 19.sp,
            lineHeight = 26.sp,
            textAlign = TextAlign.Center,
        )
        // Clip precedes background and clickable so both the fill and the press ripple follow the
        // pill shape. The horizontal padding comes after clickable, so it stays inside the touch
        // area, and the minimum height keeps a 52 dp target.
        Row(
            modifier = Modifier
                .padding(top = 10.dp)
                .heightIn(min = 52.dp)
                .clip(CircleShape)
                .background(c2)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 26.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Xem ngay", color = bg, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            SIcon(Ic.ChevronRight, bg, 20.dp)
        }
    }
}

/** AskFamilyView — member picker that sends a verification request. */
@Composable
fun AskFamilyScreen(ctx: AppCtx) {
    // Excludes the member, inactive members and anyone holding the protected_ role, so only
    // non-protected family can be asked to vouch.
    val possibleFamily = ctx.store.state.members.filter {
        it.id != ctx.me && it.status == "active" && !it.roles.contains(MemberRole.protected_)
    }

    // Each row sends the request to that member (verify-create), then waits on PAskWait.
    Column(modifier = Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Hỏi người nhà", ctx::pop)
        SimpleColumn { FamilyMembersContent(ctx, ArrayList(possibleFamily), 1).content(this) }
    }
}

/** AskWaitView — waiting for the asked family member's answer. */
@Composable
fun AskWaitScreen(ctx: AppCtx, reqId: String) {
    val store = ctx.store
    // If the request no longer exists, the Gone placeholder is shown and nothing else composes.
    val req = store.state.verify_requests.firstOrNull { it.id == reqId } ?: run { Gone(ctx); return }

    // Once the answer arrives, the wait screen is popped before the result is pushed, so backing
    // out of the result does not land on a finished wait screen.
    LaunchedEffect(req.status) {
        if (req.status != VerifyStatus.pending) {
            ctx.pop()
            // Marked as opened, so ProtectedHome does not push the same result again.
            if ("req:${req.id}" !in ctx.autoOpened) ctx.autoOpened.add("req:${req.id}")
            ctx.push("verifyResult/${req.id}")
        }
    }

    val now = rememberNow()
    val target = store.member(req.target_member_id)
    val reduceMotion = rememberReduceMotion()
    val infinite = rememberInfiniteTransition(label = "wait")
    val pulse = infinite.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(3200, easing = EaseOut)),
        label = "p",
    )

    Column(modifier = Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Đang hỏi", ctx::pop)
        SimpleColumn {
            // Avatar over the pulsing ring (no ring under reduced motion), the question and the
            // time left before the request expires.
            AskWaitContent(target, req, now, reduceMotion, pulse, ctx)(this)
            // Cancelling only pops this screen; the request itself is left as it is.
            BigActionButton(
                text = "Thôi, để tôi tự gọi",
                icon = Ic.Close,
                color = Sx.Raised,
                contentColor = Sx.Ink2,
                fullWidth = true,
                onClick = { ctx.pop() },
            )
        }
    }
}

/** CoolingView — L3 forced pause before acting. */
@Composable
fun CoolingScreen(ctx: AppCtx, alert: Alert, member: Member?, explain_vi: String?) {
    val now = rememberNow()
    val formOfAddress = xung(ctx)
    // Seconds left until cooling_off_until, recomputed from now each time this recomposes.
    val sec = secondsUntil(now, alert.cooling_off_until)
    val reduceMotion = rememberReduceMotion()
    val infinite = rememberInfiniteTransition(label = "breath")
    // RepeatMode.Reverse runs 0→1 over 4 s and then back, so one full breath takes 8 s.
    val breath = infinite.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(4000, easing = EaseOut), RepeatMode.Reverse),
        label = "breath",
    )
    // The prompt switches at the 0.5 midpoint of the breath value; with reduced motion it stays on
    // the inhale text.
    val inhale = reduceMotion || breath.value < 0.5f

    // The 180 s ring counting down to cooling_off_until, the claim row, the three "don'ts", the
    // call button and "Tôi đã hiểu" once the ring is empty.
    SimpleColumn(Sx.L3Deep) {
        CoolingContent(formOfAddress, member, explain_vi, ctx, sec, alert, reduceMotion, inhale, breath)(this)
    }
}

/** PassCheckView — check the caller against the member's passphrase. */
@Composable
fun PassCheckScreen(ctx: AppCtx, memberId: String) {
    val m = ctx.store.member(memberId)
    // The passphrase is derived from the current time and the member id. When none is available,
    // the NoPassphrase screen is shown for that member's name and nothing else composes.
    val code = ctx.passphrase(rememberNow(), memberId) ?: run { NoPassphrase(ctx, m.display_name); return }

    // A right answer toasts and pops; a wrong one replaces this screen with PassFail, which
    // offers a call to the real member.
    Column(modifier = Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Kiểm tra mật hiệu", ctx::pop)
        SimpleColumn { ActionSectionContent(code, ctx, m, memberId)(this) }
    }
}

/** PassFailView — the caller could not give the passphrase. */
@Composable
fun PassFailScreen(ctx: AppCtx, memberId: String) {
    val target = ctx.store.member(memberId).display_name
    // Each Pair is a step text plus an urgent flag. The first two steps are urgent and rendered in
    // scam colours, the third in the normal style; callbackPerson adds a call button for the
    // impersonated member.
    ResultScreen(
        ctx,
        ok = false,
        title = "Người gọi không đọc được mật hiệu.",
        sub = null,
        checks = listOf(
            Pair("Cúp máy ngay", true),
            Pair("Không chuyển tiền, không đọc mã số", true),
            Pair("Tự gọi lại cho $target bằng số trong danh bạ", false),
        ),
        callbackPerson = memberId,
    )
}

/** PassPickView — pick a person to check passphrase against. */
@Composable
fun PassPickScreen(ctx: AppCtx) {
    // Unlike AskFamilyScreen, protected members are included, because the caller may claim to be
    // any family member.
    val anyMember = ctx.store.state.members.filter { it.id != ctx.me && it.status == "active" }

    // A tap replaces this screen with the passphrase check for that member.
    Column(modifier = Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Kiểm tra mật hiệu", ctx::pop)
        SimpleColumn { FamilyMembersContent(ctx, ArrayList(anyMember), 2).content(this) }
    }
}

/** ProtectedAlertView — L2 warning, or the L3 cooling screen. */
@Composable
fun ProtectedAlertScreen(ctx: AppCtx, alertId: String) {
    val me = ctx.me
    val store = ctx.store
    val state = store.state
    // An unknown alert id shows the Gone placeholder and stops here.
    val alert = state.alerts.firstOrNull { it.id == alertId } ?: run { Gone(ctx); return }
    val level = alert.level
    val journeyEvents = state.events.filter { it.journey_id == alert.journey_id }
    // The explanation comes from the most recent event in the alert's journey whose analysis did
    // not abstain; null when there is none.
    val latestAnalysis = journeyEvents.lastOrNull { it.analysis != null && !it.analysis.abstain }
    val explain_vi = latestAnalysis?.analysis?.explain_vi
    // Tactics are gathered from every event in the journey and deduplicated, keeping first-seen
    // order.
    val tactics = journeyEvents.flatMap { it.analysis?.tactics ?: emptyList() }.distinct()
    val claimedBy = alert.claimed_by
    // Prefers whoever claimed the alert, whether or not they are online. Otherwise it takes an
    // active responder in the normal trust state, with online ones sorted first; sortedBy is
    // stable, so ties keep member-list order. For example, if responder A is offline and B is
    // online, B is chosen. The result is null when nobody qualifies.
    val responder = if (claimedBy != null) {
        store.member(claimedBy)
    } else {
        store.state.members
            .filter {
                // Trust state is compared here by its enum name.
                it.id != me && it.status == "active" && it.roles.contains(MemberRole.responder) &&
                    it.trust_state.name == "normal"
            }
            .sortedBy { if (store.presence(it.id) == PresenceStatus.online) 0 else 1 }
            .firstOrNull()
    }
    // The latest of this member's still-pending verify requests, whichever alert it came from; it
    // drives the "asking…" banner.
    val mine = state.verify_requests
        .lastOrNull { it.requester_member_id == me && it.status == VerifyStatus.pending }
    val formOfAddress = xung(ctx)

    // Runs before the L3 branch, so openedAlert is reported for both views, once per alert id and
    // level.
    LaunchedEffect(alert.id, level) { ctx.openedAlert(alert) }

    // L3 alerts get only the forced pause; any other level continues to the warning layout below.
    if (level == AlertLevel.L3) {
        CoolingScreen(ctx, alert, responder, explain_vi)
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Sx.Bg)
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // Header band rounded only at its bottom corners, so it reads as hanging from the top
        // edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(bottomEnd = 32.dp, bottomStart = 32.dp))
                .background(Sx.L2Soft)
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 22.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                BackCircle(ctx::pop, size = 48.dp)
                Text(
                    "SENTINEL nhắc $formOfAddress",
                    modifier = Modifier.weight(1f),
                    color = Sx.L2Text,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Reads the alert and the AI explanation aloud.
                ReadAloudPill {
                    // listOfNotNull drops a missing explanation, so only the reason is read aloud
                    // then.
                    ctx.readAloud(listOfNotNull("${cap(alert.reason_vi)}.", explain_vi).joinToString(" "))
                }
            }
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(Sx.L2),
                contentAlignment = Alignment.Center,
            ) {
                SIcon(Ic.Alert, Color.White, 32.dp)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Tin này có dấu hiệu lừa đảo",
                    modifier = Modifier.weight(1f),
                    color = Sx.Ink,
                    style = MaterialTheme.typography.displayMedium,
                )
                // Marks alerts whose simulated flag is set.
                if (alert.simulated) SimTag()
            }
            Text(
                "${cap(alert.reason_vi)}.",
                color = Sx.Ink2,
                fontSize = 20.sp,
                lineHeight = 29.sp,
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (tactics.isNotEmpty()) {
                Text("Dấu hiệu SENTINEL thấy", color = Sx.Ink3, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                TacticChips(tactics, large = true)
            }
            if (explain_vi != null) AiExplanation(explain_vi)

            if (mine != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(Sx.BrandSoft)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PulseDot(Sx.Brand, size = 12.dp)
                    Text(
                        buildAnnotatedString {
                            append("Đang hỏi ")
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(store.member(mine.target_member_id).display_name)
                            }
                            append(" có đúng là người nhà nhắn không…")
                        },
                        color = Sx.BrandDeep,
                        fontSize = 18.sp,
                        lineHeight = 25.sp,
                    )
                }
            }

            Gap(6)
            // Falls back to a generic label when no responder was found; the same possibly-null
            // member is handed to callMember.
            BigActionButton(
                text = "Gọi cho ${responder?.display_name ?: "người nhà"}",
                icon = Ic.Phone,
                color = Sx.L2,
                fullWidth = true,
                onClick = { ctx.callMember(responder) },
            )
            // Passes the chosen responder and the member's form of address to confirmKnown.
            BigActionButton(
                text = "Đây là người quen thật",
                color = Sx.Raised,
                contentColor = Sx.Ink,
                borderColor = Sx.LineStrong,
                fullWidth = true,
                height = 64.dp,
                onClick = { ctx.confirmKnown(responder, formOfAddress) },
            )
        }
    }
}

/** HelpSavedView — brief confirmation, then back home. */
@Composable
fun HelpSavedScreen(ctx: AppCtx) {
    // Keyed on Unit, so it runs once per visit: after 1.6 s it goes home. Leaving the screen
    // earlier cancels the delay.
    LaunchedEffect(Unit) {
        delay(1600)
        ctx.goHome()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Sx.Bg),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Sx.Sunken),
                contentAlignment = Alignment.Center,
            ) {
                SIcon(Ic.Check, Sx.Ink2, 34.dp)
            }
            Text("Đã lưu", color = Sx.Ink2, style = MaterialTheme.typography.headlineMedium)
        }
    }
}

/** Full-screen verdict with numbered steps and call / home actions. */
@Composable
fun ResultScreen(
    ctx: AppCtx,
    ok: Boolean,
    title: String,
    sub: String?,
    checks: List<Pair<String, Boolean>>,
    callbackPerson: String?,
) {
    // Safe or Scam colour, shared by the page background and the call button.
    val tone = if (ok) Sx.Safe else Sx.Scam
    // Remembered so it survives recompositions. It starts at half size and animates to full once
    // on entry, giving the icon a pop.
    val pop = remember { Animatable(0.5f) }
    LaunchedEffect(Unit) { pop.animateTo(1f) }

    Column(modifier = Modifier.fillMaxSize().background(tone)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 28.dp, end = 24.dp, bottom = 26.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .scale(pop.value)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.18f)),
                contentAlignment = Alignment.Center,
            ) {
                SIcon(if (ok) Ic.Check else Ic.Close, Color.White, 44.dp)
            }
            Text(title, color = Color.White, style = MaterialTheme.typography.displayLarge)
            if (sub != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The lock icon keeps the same pink tint whatever ok is; only the text colour
                    // changes.
                    SIcon(Ic.Lock, Color(0xFFFFD9DC), 16.dp)
                    Text(
                        sub,
                        color = if (ok) Color.White.copy(alpha = 0.85f) else Color(0xFFFFD9DC),
                        fontSize = 16.sp,
                    )
                }
            }
        }
        // weight(1f) lets the rounded sheet fill the remaining height. Scrolling is applied after
        // the clip, so its content scrolls inside the rounded shape.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .clip(RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp))
                .background(Sx.Raised)
                .verticalScroll(rememberScrollState())
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(start = 20.dp, top = 26.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Việc ${xung(ctx)} làm ngay",
                color = Sx.Ink,
                style = MaterialTheme.typography.headlineMedium,
            )
            // Each step is numbered from 1; urgent steps get the soft scam background and a red
            // number disc.
            checks.forEachIndexed { index, (text, urgent) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(if (urgent) Sx.ScamSoft else Sx.Bg)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .clip(CircleShape)
                            .background(if (urgent) Sx.Scam else Sx.Brand),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            (index + 1).toString(),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    Text(text, color = Sx.Ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
            Gap(8)
            // The member is looked up by id both for the label and again at click time.
            if (callbackPerson != null) {
                BigActionButton(
                    text = "Gọi cho ${ctx.store.member(callbackPerson).display_name}",
                    icon = Ic.Phone,
                    color = tone,
                    fullWidth = true,
                    onClick = { ctx.callMember(ctx.store.member(callbackPerson)) },
                )
            }
            BigActionButton(
                text = "Về trang chính",
                color = Sx.Raised,
                contentColor = Sx.Ink,
                borderColor = Sx.LineStrong,
                fullWidth = true,
                height = 64.dp,
                onClick = { ctx.goHome() },
            )
        }
    }
}

/** A word that rolls over when it changes. */
@Composable
fun RollingWord(word: String) {
    // The new word enters from one full height below while the old one slides up by its full
    // height, both fading.
    AnimatedContent(
        targetState = word,
        transitionSpec = {
            (slideInVertically { it } + fadeIn()) togetherWith (slideOutVertically { -it } + fadeOut())
        },
        label = "word",
    ) { current ->
        Text(current, color = Sx.NightInk, fontSize = 44.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.8).sp,
            textAlign = TextAlign.Center, lineHeight = 52.sp)
    }
}

/** Scrolling column used as the body of most protected screens. */
@Composable
fun SimpleColumn(
    background: Color = Sx.Bg,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The background is applied before scrolling so it fills the whole screen, not just the
    // content. Navigation-bar insets are padded before the 20/16 dp content padding, so the
    // content clears the system bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(background)
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.navigationBars)
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * Grey rounded action with a 52 dp minimum height; the icon and label are centred as a group, and
 * the caller decides the width through modifier.
 */
@Composable
fun SmallChipButton(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    Row(
        modifier = modifier
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Sx.Sunken)
            .clickable(role = Role.Button, onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SIcon(icon, Sx.Ink2, 18.dp)
        Text(label, color = Sx.Ink2, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** VerifyResultView — outcome of a verification request. */
@Composable
fun VerifyResultScreen(ctx: AppCtx, reqId: String) {
    val store = ctx.store
    // An unknown request id shows the Gone placeholder and stops here.
    val req = store.state.verify_requests.firstOrNull { it.id == reqId } ?: run { Gone(ctx); return }
    val targetId = req.target_member_id
    val target = store.member(targetId).display_name
    val formOfAddress = xung(ctx)
    val respondedAt = req.responded_at
    // The sub line appears only once responded_at is set, formatted by hhmm.
    val sub = if (respondedAt != null) {
        "$target trả lời lúc ${hhmm(respondedAt)} · đã ký số từ máy của $target"
    } else {
        null
    }
    // Only confirmed gives the green verdict; any other status takes the scam branch. Both
    // branches offer a call back to the target member.
    if (req.status == VerifyStatus.confirmed) {
        ResultScreen(
            ctx,
            ok = true,
            title = "$target xác nhận:\nđúng là $target.",
            sub = sub,
            checks = listOf(
                Pair("${cap(formOfAddress)} có thể yên tâm", false),
                Pair("Còn băn khoăn thì cứ gọi cho $target", false),
            ),
            callbackPerson = targetId,
        )
    } else {
        ResultScreen(
            ctx,
            ok = false,
            title = "$target không hề nhắn.\nĐây là lừa đảo.",
            sub = sub,
            checks = listOf(
                Pair("Không chuyển tiền", true),
                Pair("Không trả lời người kia nữa", true),
                Pair("$target sẽ gọi cho $formOfAddress ngay", false),
            ),
            callbackPerson = targetId,
        )
    }
}
