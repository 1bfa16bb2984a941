/*
 * Supplies the bodies of several alert-screen cards as one Compose lambda. The caller picks a card
 * with classId and passes the matching data object as content. Compose then invokes the lambda
 * with the column scope, the composer and the change flags. Each branch first checks whether it
 * may skip. Otherwise it emits titles, stage bars, text and hand-built row or column layout nodes
 * directly through the composer. Every node or replace group opened in a branch must be closed by
 * a matching end call in that same branch, or the composer's group structure becomes unbalanced.
 */
package vn.talrilio.app.ui.family

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.ACTION_VI
import vn.talrilio.app.data.DuressAlert
import vn.talrilio.app.data.Incident
import vn.talrilio.app.data.Journey
import vn.talrilio.app.data.RiskEvent
import vn.talrilio.app.data.STAGE_VI
import vn.talrilio.app.ui.components.PulseDot
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.components.StageBar
import vn.talrilio.app.ui.components.TacticChips
import vn.talrilio.app.ui.components.hhmm
import vn.talrilio.app.ui.protect.CheckResult
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

/** Card column content for the alert screens; [classId] selects which card body is drawn from [content]. */
class AlertScreensLambda31(@JvmField val classId: Int, @JvmField val content: Any?) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Receives the column scope, the composer and an Int of change flags, and always returns Unit.
     * Each branch casts content to the type it expects, so a classId paired with the wrong data
     * type throws ClassCastException before anything is drawn.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (classId) {
            0 -> {
                // Only the stage and p_irreversible fields of the journey are read.
                val journey = content as Journey
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                // Skipping happens only when the masked bits equal 0x10 (bit 4 set, bit 0 clear)
                // and the composer reports that skipping is allowed. In that case the whole group
                // is kept as it was last composed and nothing below runs.
                if ((changed and 0x11) == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    SectionTitle("Hành trình lừa đảo", null, 0L, composer, 6, 6)
                    StageBar(journey.stage, null, composer, 0)
                    IrreversibleMeter(journey.p_irreversible, composer, 0)
                }
                return Unit
            }
            1 -> {
                val events = content as List<RiskEvent>
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if ((changed and 0x11) == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    SectionTitle("Dòng thời gian", null, 0L, composer, 6, 6)
                    // Opens the column layout node holding the timeline items
                    val measurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    // These values are captured before the node starts so they can be applied to
                    // the new or reused node below.
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = ModifierKt.materializeModifier(composer, Modifier)
                    val factory = ComposeUiNode.Constructor
                    // On first composition (inserting) a fresh layout node is created. On
                    // recomposition the existing node at this position is reused, and the setters
                    // below only write values that changed.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only for a new node or when the remembered hash
                    // differs, which avoids a redundant write on every recomposition.
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // Wraps the loop in one replace group, so a change in list length replaces the
                    // group's contents as a unit instead of misaligning slots.
                    composer.startReplaceGroup(-862270075)
                    // The second argument marks only the final entry. With three events, only
                    // index 2 gets true. An empty list still produces the column node, just with
                    // no items.
                    events.forEachIndexed { i, e ->
                        TimelineItem(e, i == events.size - 1, composer, 8)
                    }
                    // The first end closes the replace group and the second closes the column node
                    // opened above; this order mirrors the order in which they were started.
                    composer.end(false)
                    composer.end(true)
                }
                return Unit
            }
            2 -> {
                val i = content as Incident
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if ((changed and 0x11) == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    SectionTitle("Dòng thời gian sự cố", null, 0L, composer, 6, 6)
                    // Each entry is destructured into a timestamp and a label, and each one
                    // produces its own row node, which is closed at the end of the iteration.
                    i.timeline.forEach { (ts, label) ->
                        // Opens the row layout node for one timeline entry
                        val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy(10.dp), Alignment.Top, composer, 6)
                        val compoundKeyHash = composer.compoundKeyHash
                        val localMap = composer.currentCompositionLocalScope()
                        val modifier = ModifierKt.materializeModifier(composer, Modifier)
                        val factory = ComposeUiNode.Constructor
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                        AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                            `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                        }
                        AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                        // The time is formatted by hhmm and drawn in the monospaced Mono font at
                        // 13sp, so times line up across rows.
                        Text(hhmm(ts), null, Sx.Ink3, 13.sp, null, null, Mono, 0L, null, 0L, 0, false, 0, 0, null, composer, 3072, 0, 130994)
                        val bodyMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).bodyMedium
                        // The weight of 1 lets the label take all the width left after the time,
                        // so long labels wrap inside the row instead of pushing the time out.
                        Text(label, with(RowScopeInstance) { Modifier.weight(1.0f) }, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, bodyMedium, composer, 0, 0, 65532)
                        // Closes this entry's row node before the next entry starts its own.
                        composer.end(true)
                    }
                }
                return Unit
            }
            3 -> {
                val a = content as DuressAlert
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if ((changed and 0x11) == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Opens the row layout node for the alert header
                    val measurePolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy(10.dp), Alignment.CenterVertically, composer, 54)
                    val compoundKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = ModifierKt.materializeModifier(composer, Modifier)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // The pulsing dot and the header text are the only two children of the header
                    // row.
                    PulseDot(Color.White, null, 0.0f, composer, 6, 6)
                    Text("TÍN HIỆU KHẨN CẤP · " + hhmm(a.at), null, Color.White, 12.sp, null, FontWeight.ExtraBold, null, 0.6.sp, null, 0L, 0, false, 0, 0, null, composer, 12782976, 0, 130898)
                    // The row is closed here, so the context line and the advice text below become
                    // direct children of the card column, stacked under the header.
                    composer.end(true)
                    val localTypography = TypographyKt.LocalTypography
                    // Both texts read their styles from the current LocalTypography, so they
                    // follow the theme's titleLarge and bodyMedium sizes while being forced to
                    // white.
                    Text(a.context_vi, null, Color.White, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(localTypography) as Typography).titleLarge, composer, 384, 0, 65530)
                    Text("Đừng hỏi thẳng qua tin nhắn — người này có thể đang bị theo dõi. Hãy gọi điện như bình thường hoặc đến tận nơi.", null, Color.White.copy(alpha = 0.9f), 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, (composer.consume(localTypography) as Typography).bodyMedium, composer, 390, 0, 65530)
                }
                return Unit
            }
            else -> {
                // Every classId other than 0 to 3 lands here, so content must be a CheckResult for
                // any such value.
                val r = content as CheckResult
                val tactics = r.tactics
                val stage = r.stage
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if ((changed and 0x11) == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val action = r.action
                    // A stage with no Vietnamese entry falls back to an empty string. For a stage
                    // named X with no entry, the title reads "Giai đoạn: X · " with nothing after
                    // the dot.
                    val stageVi = STAGE_VI[stage.name] ?: ""
                    SectionTitle("Giai đoạn: " + stage.name + " · " + stageVi, null, 0L, composer, 0, 6)
                    StageBar(stage, null, composer, 0)
                    // The literal "none" suppresses the action line entirely.
                    if (action != "none") {
                        composer.startReplaceGroup(754182906)
                        // An action missing from ACTION_VI is shown by its raw value rather than
                        // dropped.
                        val actionVi = ACTION_VI[action] ?: action
                        val titleMedium = (composer.consume(TypographyKt.LocalTypography) as Typography).titleMedium
                        Text("Kẻ gian muốn bạn: " + actionVi, null, Sx.L3, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, titleMedium, composer, 0, 0, 65530)
                    } else {
                        // The empty branch still opens a group, under a different key, so the
                        // single end(false) after the if/else always has a start to match, and the
                        // composer can tell which branch was composed last time.
                        composer.startReplaceGroup(745997139)
                    }
                    composer.end(false)
                    // The empty case reuses the same empty-group key as the action branch, and
                    // chips are drawn only when at least one tactic exists.
                    if (tactics.isEmpty()) {
                        composer.startReplaceGroup(745997139)
                    } else {
                        composer.startReplaceGroup(-806950427)
                        TacticChips(tactics, null, false, false, composer, 0, 14)
                    }
                    // Closes whichever of the two tactic groups was opened, keeping starts and
                    // ends balanced in both cases.
                    composer.end(false)
                }
                return Unit
            }
        }
    }
}
