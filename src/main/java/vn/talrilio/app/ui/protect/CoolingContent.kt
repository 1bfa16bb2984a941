/*
 * Renders the body of a full-screen warning inside a column, built only from the constructor's
 * values. It shows a header, a calming message and a countdown ring that gently scales with a
 * breathing animation. When a family member is set, a row shows whether that member has claimed
 * the alert. It then shows three fixed warnings, an optional AI explanation, a call button and an
 * acknowledge control. The acknowledge control appears only once the countdown is zero, and
 * tapping it closes the pause.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.Member
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.AiExplanation
import vn.talrilio.app.ui.components.BigActionButton
import vn.talrilio.app.ui.components.CountdownRing
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.components.ReadAloudPill
import vn.talrilio.app.ui.components.SimTag
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.theme.Sx

/**
 * The caller supplies all display state. countdown is the seconds remaining, measured against a
 * fixed 180-second total. breathing picks the inhale or exhale caption. breath drives the ring's
 * scale, and because it is a State read during composition, each change to its value recomposes
 * this content.
 */
class CoolingContent(
    private val name: String,
    private val member: Member?,
    private val aiText: String?,
    private val ctx: AppCtx,
    private val countdown: Int,
    private val alert: Alert,
    private val reduced: Boolean,
    private val breathing: Boolean,
    private val breath: State<Float>,
) : @Composable (ColumnScope) -> Unit {
    /**
     * The ColumnScope receiver places each top-level element as a stacked child. Everything shown
     * comes from the constructor fields rather than from the invoke parameters.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The title takes weight 1f, so it fills the spare width and pushes the optional
        // simulation tag and the read-aloud pill to the row's end.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "SENTINEL nhắc $name",
                Modifier.weight(1f),
                color = Sx.L3DeepInk2,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The tag appears only for alerts flagged as simulated, so live alerts show no tag.
            if (alert.simulated) SimTag(deep = true)
            // Tapping the pill passes both the name and the possibly null member to ctx.readAloud.
            ReadAloudPill(true) { ctx.readAloud(name, member) }
        }

        Text(
            "Chậm lại một chút, $name nhé.",
            color = Sx.L3DeepInk,
            style = MaterialTheme.typography.displayLarge,
        )
        // A null member falls back to the generic family label, so this line still renders when
        // nobody is assigned.
        Text(
            "${member?.display_name ?: "Người nhà"} đang được báo để gọi cho $name.",
            color = Color(0xFFE9CDD0),
            fontSize = 20.sp,
            lineHeight = 28.sp,
        )

        // ── Countdown ring ──
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With reduced set, the ring stays at scale 1. Otherwise the scale is 0.96 + 0.06 ×
            // breath, so a breath of 0 gives 0.96 and a breath of 1 gives 1.02. The arc is drawn
            // against totalSec 180; for example, a countdown of 90 sits at the halfway point.
            CountdownRing(
                countdown,
                totalSec = 180,
                modifier = Modifier.scale(if (reduced) 1f else 0.96f + 0.06f * breath.value),
                size = 204.dp,
                color = Color(0xFFF6D9DC),
                track = Color.White.copy(alpha = 0.12f),
                deep = Sx.L3DeepInk,
                label = mmss(countdown),
                centerCaption = "còn lại",
            )
            // Keyed on breathing, each flip of the flag crossfades the old caption out and the new
            // one in. It does not swap them instantly.
            AnimatedContent(
                targetState = breathing,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "breathText",
            ) { b ->
                Text(
                    if (b) "Hít vào…" else "Thở ra…",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }

        // ── Crew claim ──
        if (member != null) Row(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White.copy(alpha = 0.08f))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The enclosing null check lets member be used without safe calls here. Presence is
            // looked up in the store by member.id each time this row composes.
            MemberAvatar(member, ctx.store.presence(member.id), 46.dp, Sx.L3Deep)
            Column(Modifier.weight(1f)) {
                // Both text lines switch together on alert.claimed_by. A non-null claimer shows
                // the "received, calling back" wording, and null shows the "being notified"
                // wording.
                Text(
                    if (alert.claimed_by != null) "${member.display_name} đã nhận tin" else "Đang báo cho ${member.display_name}",
                    color = Sx.L3DeepInk, fontSize = 19.sp, fontWeight = FontWeight.Bold,
                )
                Text(
                    if (alert.claimed_by != null) "Đang gọi lại cho $name…" else "Người nhà sẽ gọi cho $name",
                    color = Sx.L3DeepInk2, fontSize = 16.sp,
                )
            }
            // The pulsing dot shows in both claim states, so it marks ongoing activity rather than
            // a specific status.
            PulseDot(Color(0xFFF6D9DC), size = 12.dp)
        }

        // ── 3 everyday "don't" ──
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The pairs are destructured into icon and text, and they render in list order. Adding
            // a warning only needs a new pair here.
            listOf(
                Ic.Ban to "Đừng chuyển tiền",
                Ic.Hash to "Đừng đọc mã số cho ai",
                Ic.Download to "Đừng cài ứng dụng lạ",
            ).forEach { (ic, txt) ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(30.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.1f)),
                        contentAlignment = Alignment.Center,
                    ) { SIcon(ic, Sx.L3DeepInk, 16.dp) }
                    // Each label sits beside a fixed 30 dp circular icon badge, so the labels line
                    // up in one column.
                    Text(txt, color = Sx.L3DeepInk, fontSize = 19.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }

        // ── AI explanation ──
        if (aiText != null) AiExplanation(aiText, deep = true)

        // This adds extra spacing before the call button, on top of the column's own arrangement.
        Gap(4)

        // Without a family member, the call label falls back to neutral wording.
        BigActionButton(
            "Gọi ngay cho " + (member?.display_name ?: "người nhà"),
            icon = Ic.Phone,
            contentColor = Color.White,
            color = Sx.L3Deep,
            emphasized = true,
            onClick = { ctx.callFamily(member) },
        )

        // "I understood" unlocks once the countdown reaches zero
        if (countdown > 0) Text(
            "Nút “Tôi đã hiểu” mở sau ${mmss(countdown)}",
            Modifier.fillMaxWidth(),
            color = Color(0xFFC9A3A8),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        ) else Text(
            "Tôi đã hiểu",
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .clickable(role = Role.Button) { ctx.pop() }
                .padding(12.dp),
            color = Sx.L3DeepInk, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
        )
    }
}
