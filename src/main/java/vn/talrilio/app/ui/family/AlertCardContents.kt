/*
 * Bodies of several alert-screen cards, each drawn into the caller's column: the scam journey
 * (stage bar and how close the loss is), the event timeline, the incident timeline, a duress
 * signal, and the stage and tactics of an AI check.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.ACTION_VI
import vn.talrilio.app.data.CHANNEL_VI
import vn.talrilio.app.data.DuressAlert
import vn.talrilio.app.data.Incident
import vn.talrilio.app.data.Journey
import vn.talrilio.app.data.RiskEvent
import vn.talrilio.app.data.STAGE_VI
import vn.talrilio.app.data.Tactic
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.components.StageBar
import vn.talrilio.app.ui.components.TacticChips
import vn.talrilio.app.ui.components.hhmm
import vn.talrilio.app.ui.protect.CheckResult
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

@Composable
fun JourneyContent(journey: Journey) {
    // Only the stage and p_irreversible fields of the journey are read.
    SectionTitle("Hành trình lừa đảo")
    StageBar(journey.stage)
    IrreversibleMeter(journey.p_irreversible)
}

/** How likely the money is about to be lost for good, as a bar and a percentage. */
@Composable
fun IrreversibleMeter(p: Double) {
    val f = p.toFloat().coerceIn(0f, 1f)
    val c = if (f >= 0.6f) Sx.L3 else if (f >= 0.3f) Sx.L2 else Sx.L1
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Nguy cơ mất tiền", Modifier.weight(1f), color = Sx.Ink2, fontSize = 14.sp)
        Text("${(f * 100).toInt()}%", color = c, fontFamily = Mono, fontWeight = FontWeight.Bold)
    }
    Box(Modifier.fillMaxWidth().height(8.dp).clip(CircleShape).background(Sx.Sunken)) {
        Box(Modifier.fillMaxWidth(f).height(8.dp).clip(CircleShape).background(c))
    }
}

/** The events of a journey in order; the last one has no line below its dot. */
@Composable
fun TimelineContent(events: List<RiskEvent>) {
    SectionTitle("Dòng thời gian")
    Column {
        // The second argument marks only the final entry. With three events, only
        // index 2 gets true. An empty list still produces the column node, just with
        // no items.
        events.forEachIndexed { i, e ->
            TimelineItem(e, i == events.size - 1)
        }
    }
}

@Composable
fun TimelineItem(event: RiskEvent, isLast: Boolean) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.padding(top = 5.dp).size(10.dp).clip(CircleShape).background(if (event.risk >= 0.6) Sx.L3 else Sx.L2))
            if (!isLast) Box(Modifier.width(2.dp).height(44.dp).background(Sx.Line))
        }
        Column(Modifier.weight(1f).padding(bottom = 10.dp)) {
            Text(
                listOfNotNull(hhmm(event.created_at), CHANNEL_VI[event.channel], event.sender_label_vi).joinToString(" · "),
                color = Sx.Ink3, fontSize = 13.sp, fontFamily = Mono,
            )
            event.redacted_excerpt?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        }
    }
}

/** Each timeline entry as its time and label. */
@Composable
fun InfoChain(i: Incident) {
    SectionTitle("Dòng thời gian sự cố")
    // Each entry is destructured into a timestamp and a label, and each one
    // produces its own row node, which is closed at the end of the iteration.
    i.timeline.forEach { (ts, label) ->
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // The time is formatted by hhmm and drawn in the monospaced Mono font at
            // 13sp, so times line up across rows.
            Text(hhmm(ts), color = Sx.Ink3, fontSize = 13.sp, fontFamily = Mono)
            // The weight of 1 lets the label take all the width left after the time,
            // so long labels wrap inside the row instead of pushing the time out.
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** A duress signal: who is in danger and how to reach them without giving them away. */
@Composable
fun DuressContent(a: DuressAlert) {
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The pulsing dot and the header text are the only two children of the header
        // row.
        PulseDot(Color.White)
        Text("TÍN HIỆU KHẨN CẤP · " + hhmm(a.at), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp)
    }
    // Both texts read their styles from the current LocalTypography, so they
    // follow the theme's titleLarge and bodyMedium sizes while being forced to
    // white.
    Text(a.context_vi, color = Color.White, style = MaterialTheme.typography.titleLarge)
    Text(
        "Đừng hỏi thẳng qua tin nhắn — người này có thể đang bị theo dõi. Hãy gọi điện như bình thường hoặc đến tận nơi.",
        color = Color.White.copy(alpha = 0.9f), style = MaterialTheme.typography.bodyMedium,
    )
}

/** Stage, what the scammer wants and the tactics of an AI check. */
@Composable
fun CheckStageContent(r: CheckResult) {
    val stage = r.stage
    val action = r.action
    // A stage with no Vietnamese entry falls back to an empty string. For a stage
    // named X with no entry, the title reads "Giai đoạn: X · " with nothing after
    // the dot.
    val stageVi = STAGE_VI[stage.name] ?: ""
    SectionTitle("Giai đoạn: " + stage.name + " · " + stageVi)
    StageBar(stage)
    // The literal "none" suppresses the action line entirely.
    if (action != "none") {
        // An action missing from ACTION_VI is shown by its raw value rather than
        // dropped.
        val actionVi = ACTION_VI[action] ?: action
        Text("Kẻ gian muốn bạn: " + actionVi, color = Sx.L3, style = MaterialTheme.typography.titleMedium)
    }
    val tactics = r.tactics.filterIsInstance<Tactic>()
    if (tactics.isNotEmpty()) TacticChips(tactics)
}
