/*
 * Renders one of four column bodies in Compose, chosen by the integer that each constructor fixes:
 * a join request row, a data rights section with a two-step button and a typed confirmation, a
 * passphrase check showing two rolling words and a countdown, or the home header with its action
 * buttons. Each constructor writes its arguments into the three untyped slots in its own order,
 * and invoke casts them back in the matching branch, so the slot layout and the branch must stay
 * in step. The class itself serves as the ColumnScope content function. Every click handler is
 * another function object, held by remember.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.crypto.PassphraseCode
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.Member
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import kotlinx.coroutines.launch
import vn.talrilio.app.ui.AppAction
import vn.talrilio.app.ui.NavigateAction
import vn.talrilio.app.ui.CapturedValueFunction
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.ui.deleteConfirmLabel
import vn.talrilio.app.ui.components.BigActionButton
import vn.talrilio.app.ui.components.CountdownRing
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.HoldToConfirmButton
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.OutlineButton
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.components.initialOf
import vn.talrilio.app.ui.protect.AlertHero
import vn.talrilio.app.ui.protect.ProtectedHomeFunctions
import vn.talrilio.app.ui.protect.OpenMemberScreen
import vn.talrilio.app.ui.protect.RollingWord
import vn.talrilio.app.ui.protect.SenseNudgeCard
import vn.talrilio.app.ui.protect.SmallChipButton
import vn.talrilio.app.ui.protect.WatchHero
import vn.talrilio.app.ui.protect.xung
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx
import java.time.LocalTime
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Column content shared by several screens; [kind] picks which one is drawn:
 * 0 join request row, 1 data rights section, 2 passphrase check, otherwise the home header.
 */
class ActionSectionContent {
    /**
     * Fixed by whichever constructor ran and never changed afterwards; invoke switches on it.
     * Values 0, 1 and 2 select their own branches, and 3, or any other value, falls through to the
     * else branch.
     */
    private val kind: Int
    /**
     * Untyped slot whose content depends on the constructor: the CoroutineScope for branch 1, the
     * Member for branches 0 and 2, or the nullable Alert for the else branch. invoke casts it
     * back, and a mismatched slot and branch would throw ClassCastException when the branch runs.
     */
    private val primary: Any?
    private val ctx: AppCtx
    /**
     * Untyped slot holding the Boolean MutableState in branches 0 and 1, the extra String in
     * branch 2, and the second ArrayList in the else branch.
     */
    private val tertiary: Any?
    private val secondary: Any?

    constructor(scope: CoroutineScope, ctx: AppCtx, leaveArmed: MutableState<Boolean>, typed: MutableState<String>) {
        // Data rights variant: the scope goes into primary, the Boolean state into tertiary and
        // the text field's String state into secondary, which is the reverse of the order the
        // arguments are declared in.
        kind = 1
        primary = scope
        this.ctx = ctx
        tertiary = leaveArmed
        secondary = typed
    }

    /**
     * Passphrase variant: the code goes into secondary, the member into primary and the string
     * into tertiary. Branch 2 reads them back from exactly these slots.
     */
    constructor(code: PassphraseCode, ctx: AppCtx, member: Member, memberId: String) {
        kind = 2
        secondary = code
        this.ctx = ctx
        primary = member
        tertiary = memberId
    }

    /**
     * Else-branch variant, built from a nullable alert and two ArrayLists; the first list goes to
     * WatchHero, and the second drives the status line.
     */
    constructor(alert: Alert?, ctx: AppCtx, family: ArrayList<*>, online: ArrayList<*>) {
        kind = 3
        primary = alert
        this.ctx = ctx
        secondary = family
        tertiary = online
    }

    /**
     * Join request variant; the nullable list becomes the single-line text beside the buttons, and
     * the Boolean state controls whether the decline button is enabled.
     */
    constructor(member: Member, words: List<*>?, ctx: AppCtx, busy: MutableState<Boolean>) {
        kind = 0
        primary = member
        secondary = words
        this.ctx = ctx
        tertiary = busy
    }

    /**
     * Generic casts such as MutableState<Boolean> can only be checked up to the raw type because
     * of erasure, which is why the unchecked warning is suppressed. A wrong element type would
     * surface later, where the value is read.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The body is a composable lambda run at once in the caller's column, so every remember
        // inside it belongs to the caller's composition.
        val content: @Composable ColumnScope.() -> Unit = {
            when (kind) {
                0 -> {
                    // Branch 0 reads the member, the optional list and the Boolean flag, which the
                    // join request constructor stored in primary, secondary and tertiary.
                    val member = primary as Member
                    val words = secondary as List<*>?
                    val busy = tertiary as MutableState<Boolean>
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier.size(40.dp).clip(CircleShape).background(Sx.Sunken),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(initialOf(member), color = Sx.Ink2, fontWeight = FontWeight.Bold)
                        }
                        // weight(1f) lets this text column take all the width left after the
                        // circle, so long names wrap here instead of pushing the row wider.
                        Column(Modifier.weight(1f)) {
                            // A blank relation counts as absent. For example, display_name N with
                            // relation R yields "N (R)" followed by the fixed suffix, while an
                            // empty or all-space relation leaves just "N" and the suffix.
                            val relation = member.relation_vi.takeUnless { it.isBlank() }
                            Text(
                                member.display_name + (if (relation != null) " (" + relation + ")" else "") +
                                    " xin v\u00e0o gia \u0111\u00ecnh",
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // Second line of the request; it puts the member's display name in the
                            // middle of fixed text.
                            Text(
                                "G\u1ecdi \u0111i\u1ec7n h\u1ecfi " + member.display_name +
                                    " m\u00e3 thi\u1ebft b\u1ecb tr\u01b0\u1edbc khi duy\u1ec7t",
                                color = Sx.Ink3,
                                fontSize = 13.sp
                            )
                        }
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null list draws nothing but a flexible spacer, so the two buttons stay
                        // pushed to the right edge either way.
                        if (words != null) {
                            // The list items are joined with a spaced dot separator, for example
                            // [a, b, c] becomes "a · b · c". The result is clipped to one line
                            // with an ellipsis, so a long list never makes the row taller.
                            Text(
                                words.joinToString(" \u00b7 "),
                                Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(Sx.Bg)
                                    .padding(10.dp, 6.dp),
                                color = Sx.Ink2,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = Mono,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        } else {
                            Box(Modifier.weight(1f))
                        }
                        // Disabled while the shared flag is true. The same state object is handed
                        // to AppAction, so that handler and this button share one flag. remember
                        // keeps a single handler instance until ctx or member changes.
                        OutlineButton(
                            "T\u1eeb ch\u1ed1i",
                            enabled = !busy.value,
                            height = 44.dp,
                            onClick = remember(ctx, member) { AppAction(ctx, member, busy, 6) }
                        )
                        // Approve action; MemberAction is built from ctx, the member and
                        // selector 3, and remember rebuilds it only when ctx or member changes.
                        PillButton(
                            "Duy\u1ec7t",
                            height = 44.dp,
                            onClick = remember(ctx, member) { MemberAction(ctx, member, 3) }
                        )
                    }
                }
                // Branch 1 unpacks the slots in the data rights constructor's order: scope from
                // primary, the Boolean flag from tertiary and the text field state from secondary.
                1 -> {
                    val scope = primary as CoroutineScope
                    val leaveArmed = tertiary as MutableState<Boolean>
                    val typed = secondary as MutableState<String>
                    SectionTitle("Quy\u1ec1n d\u1eef li\u1ec7u c\u1ee7a b\u1ea1n", color = Sx.L3Text)
                    // Two-step control: while the flag is false, the first button is shown, and
                    // its handler holds the same state. Once the flag is true, a different button
                    // takes its place, which leaves the family and signs out.
                    if (!leaveArmed.value) {
                        PillButton(
                            "R\u1eddi gia \u0111\u00ecnh n\u00e0y",
                            Modifier.fillMaxWidth(),
                            Sx.Raised,
                            Sx.L3Text,
                            onClick = { leaveArmed.value = true }
                        )
                    } else {
                        PillButton(
                            "B\u1ea5m l\u1ea7n n\u1eefa \u0111\u1ec3 R\u1edcI gia \u0111\u00ecnh (x\u00f3a d\u1eef li\u1ec7u c\u1ee7a b\u1ea1n trong nh\u00e0)",
                            Modifier.fillMaxWidth(),
                            Sx.L3,
                            onClick = { scope.launch { leaveFamilyAndSignOut(ctx) } }
                        )
                    }
                    // Fixed notice placed above the confirmation field; it names the word XOA that
                    // the delete button checks for.
                    Text(
                        "X\u00f3a t\u00e0i kho\u1ea3n: g\u00f5 XOA \u0111\u1ec3 x\u00e1c nh\u1eadn. M\u1ecdi d\u1eef li\u1ec7u c\u1ee7a b\u1ea1n b\u1ecb x\u00f3a v\u0129nh vi\u1ec5n.",
                        color = Sx.Ink2,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The field shows typed directly, and its change handler writes the same
                    // typed. The field, the enabled check below and the handler
                    // all work on one value.
                    OutlinedTextField(
                        typed.value,
                        remember { { it: String -> typed.value = it } },
                        Modifier.fillMaxWidth(),
                        label = deleteConfirmLabel,
                        singleLine = true
                    )
                    // Enabled only when the trimmed, upper-cased input equals XOA. " xoa " becomes
                    // "XOA" and passes, while "XÓA" keeps its accent and fails. Locale.ROOT keeps
                    // upper-casing free of locale rules such as the Turkish dotted i.
                    PillButton(
                        "X\u00f3a t\u00e0i kho\u1ea3n",
                        Modifier.fillMaxWidth(),
                        Sx.L3,
                        enabled = typed.value.trim().uppercase(Locale.ROOT) == "XOA",
                        icon = Ic.Trash,
                        onClick = { scope.launch { deleteAccountAndSignOut(ctx) } }
                    )
                }
                // Branch 2 reads the code from secondary, the member from primary and the string
                // from tertiary, and takes the two-word pair from the code once.
                2 -> {
                    val code = secondary as PassphraseCode
                    val words = code.words
                    val member = primary as Member
                    val memberId = tertiary as String
                    // Header card: a 56dp avatar, a weighted column with the caller's name, and a
                    // tappable text at the end.
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Sx.Raised)
                            .border(1.dp, Sx.Line, RoundedCornerShape(22.dp)).padding(14.dp, 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        MemberAvatar(member, null, 56.dp)
                        Column(Modifier.weight(1f)) {
                            Text("Ng\u01b0\u1eddi g\u1ecdi x\u01b0ng l\u00e0", color = Sx.Ink3, fontSize = 16.sp)
                            // Blank parts are dropped before joining. With display_name N and
                            // relation R the text is "N · r", where r is R lower-cased; if the
                            // relation is blank, it is just "N".
                            Text(
                                listOf(member.display_name, member.relation_vi.lowercase(Locale.ROOT))
                                    .filter { !it.isBlank() }
                                    .joinToString(" \u00b7 "),
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The text itself is made clickable with the button role, and heightIn(min
                        // = 44.dp) gives it a tall enough touch target. Its handler is NavigateAction
                        // with selector 24.
                        Text(
                            "\u0110\u1ed5i",
                            Modifier.heightIn(min = 44.dp).clip(CircleShape).background(Sx.Sunken)
                                .clickable(role = Role.Button, onClick = remember(ctx) { NavigateAction(ctx, 24) })
                                .padding(14.dp, 11.dp),
                            color = Sx.Ink2,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Text(
                        "H\u00e3y b\u1ea3o ng\u01b0\u1eddi g\u1ecdi \u0111\u1ecdc 2 t\u1eeb:",
                        style = MaterialTheme.typography.headlineMedium
                    )
                    // The two words sit in a dark, bordered card. semantics(true, …) merges the
                    // card's children into one accessibility node, whose properties CapturedValueFunction
                    // sets from the code.
                    Column(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(28.dp)).background(Sx.Night)
                            .border(2.dp, Sx.Mint, RoundedCornerShape(28.dp)).padding(16.dp, 26.dp)
                            .semantics(true) { CapturedValueFunction(11, code)(this) },
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The first and second words of the pair are split by a small round dot.
                        RollingWord(words.first)
                        Box(Modifier.size(8.dp).clip(CircleShape).background(Sx.Mint))
                        RollingWord(words.second)
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // seconds_left is read once and used for both the ring and its label. For
                        // example, 7 gives the label "7s".
                        val secondsLeft = code.seconds_left
                        CountdownRing(
                            secondsLeft,
                            30,
                            size = 56.dp,
                            color = Sx.Brand,
                            label = secondsLeft.toString() + "s"
                        )
                        // Fixed explanation text with the member's display name inserted in the
                        // middle.
                        Text(
                            "M\u00e3 t\u1ef1 \u0111\u1ed5i sau 30 gi\u00e2y. " + member.display_name +
                                " th\u1eadt \u0111ang th\u1ea5y \u0111\u00fang 2 t\u1eeb n\u00e0y.",
                            color = Sx.Ink2,
                            fontSize = 18.sp,
                            lineHeight = 25.sp
                        )
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        SIcon(Ic.Shield, Sx.Ink3, 20.dp, Modifier.padding(top = 2.dp))
                        Text(
                            "K\u1ebb gi\u1ea3 gi\u1ecdng \u2014 k\u1ec3 c\u1ea3 video deepfake \u2014 kh\u00f4ng th\u1ec3 bi\u1ebft 2 t\u1eeb n\u00e0y.",
                            color = Sx.Ink3,
                            fontSize = 17.sp,
                            lineHeight = 24.sp
                        )
                    }
                    // Small spacer that separates the explanation from the two answer buttons.
                    Gap(4)
                    // Correct-answer button; its handler is MemberAction with selector 13,
                    // remembered per ctx and member.
                    BigActionButton(
                        "Ng\u01b0\u1eddi g\u1ecdi \u0111\u1ecdc \u0111\u00fang",
                        icon = Ic.Check,
                        color = Sx.Safe,
                        compact = true,
                        onClick = remember(ctx, member) { MemberAction(ctx, member, 13) }
                    )
                    // Wrong-answer button; its handler is OpenMemberScreen, built from the
                    // stored string, so it depends on the tertiary slot and not on the member.
                    BigActionButton(
                        "\u0110\u1ecdc sai / kh\u00f4ng bi\u1ebft",
                        icon = Ic.Close,
                        color = Sx.L3Soft,
                        contentColor = Sx.L3Text,
                        compact = true,
                        onClick = remember(ctx, memberId) { OpenMemberScreen(ctx, memberId, 0) }
                    )
                }
                else -> {
                    // Else branch: primary may be null, and that null is what selects WatchHero
                    // below instead of AlertHero.
                    val alert = primary as Alert?
                    val family = secondary as ArrayList<Member>
                    // The second list decides between the pulse dot with names and the plain
                    // fallback sentence.
                    val online = tertiary as ArrayList<*>
                    // Top row: the greeting and name column takes the free width, and a 52dp
                    // circular settings button is pinned at the end.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // The hour is read from the device clock each time this branch
                            // composes. 4 to 10 picks the first text, 11 to 12 the second, 13 to
                            // 17 the third, and 18 to 23 or 0 to 3 the last; for example, 12 maps
                            // to the second and 3 to the last.
                            val hour = LocalTime.now().hour
                            val greeting = when (hour) {
                                in 4 until 11 -> "Ch\u00e0o bu\u1ed5i s\u00e1ng,"
                                in 11 until 13 -> "Ch\u00e0o bu\u1ed5i tr\u01b0a,"
                                in 13 until 18 -> "Ch\u00e0o bu\u1ed5i chi\u1ec1u,"
                                else -> "Ch\u00e0o bu\u1ed5i t\u1ed1i,"
                            }
                            Text(greeting, color = Sx.Ink3, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                            // If xung returns one particular form of address, the full display
                            // name is shown. Otherwise that form is followed by the last
                            // space-separated word of the trimmed name, so " A B C " becomes the
                            // address plus " C".
                            val address = xung(ctx)
                            val name = if (address == "b\u1ea1n") {
                                ctx.meMember.display_name
                            } else {
                                address + " " + ctx.meMember.display_name.trim().split(" ").last()
                            }
                            Text(name, color = Sx.Ink, style = MaterialTheme.typography.displayLarge)
                            Row(
                                Modifier.padding(top = 6.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The pulse dot and the joined names appear only when the second
                                // list is non-empty; an empty list shows the fixed sentence with
                                // no dot.
                                if (!online.isEmpty()) {
                                    PulseDot(Sx.Safe)
                                }
                                val status = if (online.isEmpty()) {
                                    "Ng\u01b0\u1eddi nh\u00e0 s\u1ebd \u0111\u01b0\u1ee3c b\u00e1o ngay khi c\u00f3 \u0111i\u1ec1u l\u1ea1"
                                } else {
                                    // Each item is turned to text by ProtectedHomeFunctions(0),
                                    // and the results are joined with commas. remember keeps one
                                    // transform instance, since it has no keys.
                                    online.joinToString(", ", transform = remember { { it: Any? -> ProtectedHomeFunctions(0)(it) as CharSequence } }) +
                                        " \u0111ang tr\u1ef1c tuy\u1ebfn"
                                }
                                Text(status, color = Sx.Ink2, fontSize = 17.sp)
                            }
                        }
                        // Icon-only circular button: it is made clickable with the button role,
                        // and its semantics are set by ProtectedHomeFunctions(1), since there is
                        // no visible label.
                        Box(
                            Modifier.size(52.dp).clip(CircleShape).background(Sx.Raised)
                                .border(1.5.dp, Sx.Line, CircleShape)
                                .clickable(role = Role.Button, onClick = remember(ctx) { NavigateAction(ctx, 17) })
                                .semantics(false) { ProtectedHomeFunctions(1)(this) },
                            contentAlignment = Alignment.Center
                        ) {
                            SIcon(Ic.Sliders, Sx.Ink2, 24.dp)
                        }
                    }
                    // A null alert shows WatchHero with the first list. Any alert switches to
                    // AlertHero, whose handler is rebuilt when either ctx or the alert changes.
                    if (alert == null) {
                        WatchHero(ctx, family)
                    } else {
                        AlertHero(alert, remember(ctx, alert) { { ctx.stack.add(Screen.PAlert(alert.id)) } })
                    }
                    // All of the following actions use NavigateAction, each with its own selector
                    // number, remembered per ctx so the handlers survive recomposition.
                    SenseNudgeCard(remember(ctx) { NavigateAction(ctx, 18) })
                    BigActionButton(
                        "H\u1ecfi ng\u01b0\u1eddi nh\u00e0",
                        icon = Ic.Chat,
                        subtitle = "\u201cCon c\u00f3 nh\u1eafn xin ti\u1ec1n kh\u00f4ng?\u201d",
                        chevron = true,
                        onClick = remember(ctx) { NavigateAction(ctx, 19) }
                    )
                    BigActionButton(
                        "Ki\u1ec3m tra m\u1eadt hi\u1ec7u",
                        icon = Ic.Key,
                        subtitle = "Khi c\u00f3 ai g\u1ecdi x\u01b0ng l\u00e0 ng\u01b0\u1eddi nh\u00e0",
                        color = Sx.Raised,
                        contentColor = Sx.Ink,
                        borderColor = Sx.LineStrong,
                        iconBackground = Sx.BrandSoft,
                        iconTint = Sx.Brand,
                        chevron = true,
                        onClick = remember(ctx) { NavigateAction(ctx, 20) }
                    )
                    // Hold-to-confirm action with its default label and hold time; its handler is
                    // NavigateAction with selector 21.
                    HoldToConfirmButton(onConfirmed = remember(ctx) { NavigateAction(ctx, 21) })
                    // Two chip buttons of equal width, since each gets weight(1f), with selectors
                    // 22 and 23.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        SmallChipButton(
                            Ic.Lock,
                            "Quy\u1ec1n ri\u00eang t\u01b0",
                            Modifier.weight(1f),
                            remember(ctx) { NavigateAction(ctx, 22) }
                        )
                        SmallChipButton(
                            Ic.Radar,
                            "C\u1ea3m bi\u1ebfn",
                            Modifier.weight(1f),
                            remember(ctx) { NavigateAction(ctx, 23) }
                        )
                    }
                    // These two buttons share the same raised colours and border, and differ only
                    // in label, icon, subtitle and selector (15 and 16).
                    BigActionButton(
                        "Ki\u1ec3m tra tin nh\u1eafn b\u1eb1ng AI",
                        icon = Ic.Chat,
                        subtitle = "D\u00e1n ho\u1eb7c chia s\u1ebb tin \u0111\u00e1ng ng\u1edd \u2014 ch\u1ea5m \u0111i\u1ec3m 0\u2013100",
                        color = Sx.Raised,
                        contentColor = Sx.Ink,
                        borderColor = Sx.LineStrong,
                        iconBackground = Sx.BrandSoft,
                        iconTint = Sx.Brand,
                        chevron = true,
                        onClick = remember(ctx) { NavigateAction(ctx, 15) }
                    )
                    BigActionButton(
                        "Ki\u1ec3m tra link",
                        icon = Ic.Link,
                        subtitle = "Link l\u1ea1 tr\u00f4ng gi\u1ed1ng ng\u00e2n h\u00e0ng, c\u1eeda h\u00e0ng? Ki\u1ec3m tra tr\u01b0\u1edbc khi b\u1ea5m",
                        color = Sx.Raised,
                        contentColor = Sx.Ink,
                        borderColor = Sx.LineStrong,
                        iconBackground = Sx.BrandSoft,
                        iconTint = Sx.Brand,
                        chevron = true,
                        onClick = remember(ctx) { NavigateAction(ctx, 16) }
                    )
                }
            }
        }
        columnScope.content()
    }
}
