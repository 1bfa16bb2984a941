/*
 * Captures PulseDot's colour, modifier and size, so the dot can be handed over as a composable
 * lambda and rendered with them.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class PulseDotContent(
    private val color: Color,
    private val modifier: Modifier,
    private val size: Dp,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = PulseDot(color, modifier, size)
}
