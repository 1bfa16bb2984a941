/*
 * Emits one pill-shaped text chip per tactic into a FlowRow. Each chip owns a scale animation that
 * starts at zero and is popped in by RingPopAnimation using the chip's index. The selected flag
 * switches the chips between two colour and border styles, and the large flag switches between
 * two sizes.
 */
package vn.talrilio.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.data.TACTIC_VI
import vn.talrilio.app.data.Tactic
import vn.talrilio.app.ui.family.RingPopAnimation
import vn.talrilio.app.ui.theme.Sx

@OptIn(ExperimentalLayoutApi::class)
class TacticChipsContent(
    private val tactics: List<Tactic>,
    private val selected: Boolean,
    private val large: Boolean,
) : @Composable (FlowRowScope) -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        // Remembered state here is tied to each position in the loop. The chip at index i keeps
        // its Animatable only as long as the list keeps that position.
        tactics.forEachIndexed { i, t ->
            val scale = remember { Animatable(0f) }
            // Keyed on the tactic, so the effect restarts when a different tactic appears at this
            // position. The index delays each chip's pop a little more.
            LaunchedEffect(t) { RingPopAnimation(i, scale).run() }
            // The label comes from TACTIC_VI by enum name and falls back to the raw name when no
            // entry exists. Scale is applied first in the modifier chain so the border and padding
            // shrink with the chip. Clip comes before background so the fill takes the circle
            // shape. Selected chips get a 1dp border, unselected chips 1.5dp. Large chips use
            // 16sp text with 14 by 7dp padding instead of 13sp with 10 by 5dp.
            Text(
                text = TACTIC_VI[t.name] ?: t.name,
                color = if (selected) Sx.Ink2 else Sx.L2Text,
                fontSize = if (large) 16.sp else 13.sp,
                fontWeight = FontWeight.SemiBold,
                modifier =
                    Modifier
                        .scale(scale.value)
                        .clip(CircleShape)
                        .background(if (selected) Sx.Bg else Sx.Raised)
                        .border(
                            if (selected) 1.dp else 1.5.dp,
                            if (selected) Sx.Line else Sx.L2Line,
                            CircleShape,
                        )
                        .padding(
                            horizontal = if (large) 14.dp else 10.dp,
                            vertical = if (large) 7.dp else 5.dp,
                        ),
            )
        }
    }
}
