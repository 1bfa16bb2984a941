/*
 * Renders the dark detail panel for one alert into a ColumnScope. It shows the targeted member, a
 * headline, a level chip with an optional cooling-off countdown, then either a claim banner or the
 * notified list, followed by the journey and psychology cards, an explanation block and an
 * incident link. Every value comes in through the constructor. The only lookups while rendering go
 * through ctx.store for presence and the claimant's member record. The resolved flag swaps the
 * chip to outcome wording in grey and hides the countdown, the claim banner and the notified row.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.AlertLevel
import vn.talrilio.app.data.AlertStatus
import vn.talrilio.app.data.Incident
import vn.talrilio.app.data.Journey
import vn.talrilio.app.data.LmAnalysis
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.AiExplanation
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.MemberAvatar
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.components.SimTag
import vn.talrilio.app.ui.components.mmss
import vn.talrilio.app.ui.components.secondsUntil
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

/**
 * Each field is read once per composition, so the countdown and the claim time move only when a
 * new instance is built with a fresh nowMillis or remainingSeconds.
 */
internal class AlertEvidencePanel(
    private val resolved: Boolean,
    private val alert: Alert,
    private val remainingSeconds: Int,
    private val ctx: AppCtx,
    private val notified: ArrayList<Member>,
    private val journey: Journey?,
    private val psychItems: List<String>,
    private val analysis: LmAnalysis?,
    private val incident: Incident?,
    private val member: Member,
    private val nowMillis: Long,
    private val items: List<String>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        val store = ctx.store
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(26.dp)).background(Sx.Night).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // header: whose alert
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                MemberAvatar(member, store.presence(member.id), 46.dp, Sx.Night)
                // The weight(1f) lets the name column take the leftover width, which pushes the
                // SimTag to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(member.display_name, fontSize = 17.sp, fontWeight = FontWeight.Bold, color = Sx.NightInk)
                    Text("đang bị nhắm tới", fontSize = 14.sp, color = Sx.NightInk2)
                }
                if (alert.simulated) SimTag(deep = true)
            }
            // the headline — what kind of deception
            Text(
                if (journey != null) journey.title_vi else alert.reason_vi,
                color = Sx.NightInk,
                style = MaterialTheme.typography.headlineLarge,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // For a resolved alert the chip shows the outcome: it reads as scam only for
                // resolved_scam, and any other status reads as safe. An unresolved alert uses the
                // exhaustive when over the three levels.
                val levelText = if (resolved) {
                    if (alert.status == AlertStatus.resolved_scam) "ĐÃ XÁC ĐỊNH · LỪA ĐẢO" else "ĐÃ XÁC ĐỊNH · AN TOÀN"
                } else {
                    when (alert.level) {
                        AlertLevel.L3 -> "L3 · NGUY HIỂM"
                        AlertLevel.L2 -> "L2 · CẢNH BÁO"
                        AlertLevel.L1 -> "L1 · LƯU Ý"
                    }
                }
                // Grey is used when resolved and L3 has its own colour, while L1 and L2 share
                // Sx.L2.
                val lc = if (resolved) Sx.Ink2 else if (alert.level == AlertLevel.L3) Sx.L3 else Sx.L2
                Text(
                    levelText,
                    modifier = Modifier.clip(CircleShape).background(lc).padding(horizontal = 12.dp, vertical = 5.dp),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = 0.3.sp,
                    color = Color.White,
                )
                alert.cooling_off_until?.let { until ->
                    if (!resolved) {
                        // The countdown needs cooling_off_until set, an unresolved alert and a
                        // positive secondsUntil result. Once left drops to zero or below, the chip
                        // is no longer drawn.
                        val left = secondsUntil(nowMillis, until)
                        // Countdown chip while the cooling-off window is still running
                        if (left > 0) {
                            Text(
                                "Chờ 3 phút · ${mmss(left)}",
                                modifier = Modifier.clip(CircleShape)
                                    .background(Sx.Amber.copy(alpha = 0.16f))
                                    .padding(horizontal = 12.dp, vertical = 5.dp),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                color = Sx.Amber,
                                fontFamily = Mono,
                            )
                        }
                    }
                }
            }
            // A teammate is already on it
            val cb = alert.claimed_by
            // An expired claim (remainingSeconds of 0 or less) is handled like an unclaimed alert
            // and falls through to the notified row. A resolved alert shows neither the banner nor
            // the row.
            if (!resolved && cb != null && remainingSeconds > 0) {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
                        .background(Sx.BrandSoft).padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically,
                ) {
                    PulseDot(Sx.Brand)
                    // When the claimant is the current user, a fixed pronoun is shown and no
                    // member lookup is made in the store.
                    Text(
                        "${if (cb == ctx.me) "Bạn" else store.member(cb).display_name} đang xử lý · còn ${mmss(remainingSeconds)}",
                        fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Sx.BrandDeep,
                    )
                }
            } else if (!resolved) {
                NotifiedRow(ctx, notified)
            }

            // AI + journey UNDER the headline
            journey?.let { m ->
                Card { JourneyContent(m) }
            }
            // An empty cue list skips the psychology card entirely.
            if (psychItems.isNotEmpty()) {
                Card { PsychContent(psychItems) }
            }
            // LM-node explain; without an analysis only the detected cues are shown.
            analysis?.let { a ->
                AiExplanation(
                    summary = a.explain_vi,
                    source = if (a.source == "lm") "Đánh giá bởi AI · ${a.model ?: "mô hình cloud"}" else "Đánh giá bởi bộ luật",
                    cues = items,
                )
            } ?: run {
                // This fallback applies only when there is no analysis, and it needs at least one
                // cue. When an analysis exists, it is shown even with an empty cue list, and it is
                // labelled with the model (or a generic cloud label) only when its source is "lm".
                if (items.isNotEmpty()) {
                    AiExplanation(
                        summary = "Các đòn tâm lý được phát hiện trong cuộc trò chuyện.",
                        cues = items,
                    )
                }
            }

            incident?.let {
                // The link is shown only when an incident is present, and tapping it hands that
                // incident to ctx.openIncident.
                LinkRowCompact(Ic.Clock) { ctx.openIncident(it) }
            }
            Gap(4)
        }
    }
}
