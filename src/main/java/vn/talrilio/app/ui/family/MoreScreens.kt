/*
 * The passphrase tab and the screen that shows my two rolling words for one relative, settings
 * and account (links, sign out, data export, leaving the family, deleting the account), and what
 * the app reads and does not read. Settings and privacy draw the bodies held in
 * ScreenBody, ActionSectionContent and ContentBlock.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.ProfileInfo
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.CapturedValueFunction
import vn.talrilio.app.ui.auth.ScreenBody
import vn.talrilio.app.ui.auth.ContentBlock
import vn.talrilio.app.ui.components.BackCircle
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.CountdownRing
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.TopBar
import vn.talrilio.app.ui.components.rememberNow
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

/* ─── Tab Mật hiệu ───────────────────────────────────────────── */

@Composable
fun PassTab(ctx: AppCtx) = ScreenColumn {
    TabHeader(ctx, "Mật hiệu", "Khi người nhà gọi hỏi, đọc 2 từ của bạn với họ")
    ctx.store.state.members.filter { it.id != ctx.me && it.status != "pending" }.forEach { m ->
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Sx.Raised)
                .clickable(role = Role.Button, onClick = MemberAction(ctx, m, 10)).padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            MemberAvatar(m, ctx.store.presence(m.id), 44.dp)
            Column(Modifier.weight(1f)) {
                Text(m.display_name, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (m.relation_vi.isNotBlank()) Text(m.relation_vi, color = Sx.Ink3, fontSize = 14.sp)
            }
            SIcon(Ic.Key, Sx.Brand, 22.dp)
        }
    }
}

/** My two words for [memberId] this half minute, big on the night background, as their PassCheck expects them. */
@Composable
fun PassShowScreen(ctx: AppCtx, memberId: String) {
    val m = ctx.store.member(memberId)
    val code = ctx.passphrase(rememberNow(), memberId) ?: run { NoPassphrase(ctx, m.display_name); return }
    Column(
        Modifier.fillMaxSize().background(Sx.Night).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { BackCircle(ctx::pop) }
        Text("Mật hiệu với ${m.display_name}", color = Sx.NightInk2, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        Column(
            Modifier.fillMaxWidth().semantics(true) { CapturedValueFunction(11, code)(this) },
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(code.words.first, color = Sx.NightInk, fontSize = 48.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.8).sp, textAlign = TextAlign.Center, lineHeight = 54.sp)
            androidx.compose.foundation.layout.Box(Modifier.size(8.dp).clip(CircleShape).background(Sx.Mint))
            Text(code.words.second, color = Sx.NightInk, fontSize = 48.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.8).sp, textAlign = TextAlign.Center, lineHeight = 54.sp)
        }
        CountdownRing(code.seconds_left, 30, size = 64.dp, track = Sx.NightLine, color = Sx.Mint, deep = Sx.NightInk, label = "${code.seconds_left}s")
        Text(
            "Đọc 2 từ này khi ${m.display_name} gọi hỏi. Máy của ${m.display_name} đang thấy đúng 2 từ này; mã tự đổi sau 30 giây.",
            color = Sx.NightInk2, fontSize = 17.sp, lineHeight = 24.sp, textAlign = TextAlign.Center,
        )
    }
}

/** No words can be shown with [name]: this phone is not my passphrase phone, or they have none. */
@Composable
fun NoPassphrase(ctx: AppCtx, name: String) = ScreenColumn {
    Row(Modifier.fillMaxWidth()) { BackCircle(ctx::pop) }
    Text("Chưa có mật hiệu với $name", style = MaterialTheme.typography.headlineMedium)
    Text(
        "Mật hiệu chỉ hiện trên điện thoại chính của bạn, và khi $name đã có điện thoại trong gia đình.",
        color = Sx.Ink2, style = MaterialTheme.typography.bodyLarge,
    )
    PillButton("Quay lại", Modifier.fillMaxWidth(), onClick = ctx::pop)
}

/* ─── Cài đặt, quyền riêng tư ───────────────────────────────── */

object PhoneAuth {
    /** The phone number with all but its last three digits hidden; empty when there is none. */
    fun mask(phone: String?): String = phone?.let { "•".repeat((it.length - 3).coerceAtLeast(0)) + it.takeLast(3) } ?: ""
}

@Composable
fun SettingsScreen(ctx: AppCtx) = Column(Modifier.fillMaxSize().background(Sx.Bg)) {
    TopBar("Cài đặt & tài khoản", ctx::pop)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prof = ctx.account.profile ?: ProfileInfo(ctx.meMember.display_name, null, ctx.meMember.phone)
    val msg = remember { mutableStateOf<String?>(null) }
    val exported = remember { mutableStateOf<String?>(null) }
    val leaveArmed = remember { mutableStateOf(false) }
    val typed = remember { mutableStateOf("") }
    ScreenColumn(Modifier.weight(1f)) {
        ScreenBody(context, ctx, scope, prof, msg, exported, 2)(this)
        // The exported JSON, shortened: its start is enough to see what is kept.
        exported.value?.let { Text(it.take(1200), fontFamily = Mono, fontSize = 12.sp, color = Sx.Ink2) }
        ActionSectionContent(scope, ctx, leaveArmed, typed)(this)
    }
}

@Composable
fun PrivacyScreen(ctx: AppCtx) = Column(Modifier.fillMaxSize().background(Sx.Bg)) {
    TopBar("Quyền riêng tư", ctx::pop)
    ScreenColumn(Modifier.weight(1f)) {
        Text("App đọc gì, không đọc gì", style = MaterialTheme.typography.headlineMedium)
        Card { ContentBlock(1)() }
        Card { ContentBlock(2)() }
        Card { ContentBlock(6)() }
    }
}
