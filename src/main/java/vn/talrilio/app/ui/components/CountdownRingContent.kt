/*
 * Captures every CountdownRing argument, including the remaining and total seconds, colours, label
 * and caption, so the ring can be handed around as a composable lambda. Invoking it calls
 * CountdownRing with those values unchanged and in the same order.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class CountdownRingContent(
    private val seconds: Int,
    private val totalSeconds: Int,
    private val modifier: Modifier,
    private val size: Dp,
    private val trackColor: Color,
    private val progressColor: Color,
    private val textColor: Color,
    private val label: String,
    private val caption: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() =
        CountdownRing(seconds, totalSeconds, modifier, size, trackColor, progressColor, textColor, label, caption)
}
