/*
 * Picks how a Stage is drawn from an integer kind code.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import vn.talrilio.app.data.Stage

@Composable
private fun StageContent(stage: Stage, modifier: Modifier, kind: Int) {
    // Only 0 selects StageSegments; every other value, negative ones included, falls through to
    // StageBar.
    when (kind) {
        0 -> StageSegments(stage, modifier)
        else -> StageBar(stage, modifier)
    }
}
