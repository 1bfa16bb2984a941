/*
 * Turns a polar position into a pixel offset: distance in dp is converted with the given density,
 * then projected by the angle in radians onto x and y, each rounded to the nearest int. For
 * example, 10 dp at density 2 and angle 0 gives (20, 0).
 */
package vn.talrilio.app.ui.protect

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

internal class PolarOffset(
    private val distance: Float,
    private val angle: Double
) :
    Function1<Density, IntOffset> {
    override fun invoke(density: Density): IntOffset {
        val px = with(density) { Dp(distance).toPx() }.toDouble()
        val x = (cos(angle) * px).roundToInt()
        val px2 = with(density) { Dp(distance).toPx() }.toDouble()
        val y = (sin(angle) * px2).roundToInt()
        return IntOffset(x, y)
    }
}
