/*
 * Packs two callbacks into one class, picked through the private constructor's kind. The
 * color/state constructor yields a DrawScope painter: two faint rings plus a disc that pulses
 * unless inactive. The text/value constructor yields an action that writes a Screened entry into a
 * GateEngine. target holds the State or the String, depending on which constructor ran. value
 * holds either the packed color or the long given to Screened.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import vn.talrilio.app.sense.GateEngine

internal class CallSenseCallbacks private constructor(
    private val kind: Int,
    private val value: Long,
    private val inactive: Boolean,
    private val target: Any
) : Function1<Any?, Unit> {
    constructor(
        color: Long,
        inactive: Boolean,
        state: InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>
    ) : this(0, color, inactive, state)

    constructor(
        text: String,
        inactive: Boolean,
        value: Long
    ) : this(1, value, inactive, text)

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val state = target as State<*>
                val scope = arg as DrawScope
                with(scope) {
                    // Half the smaller side keeps the rings inside a non-square canvas.
                    val r = size.minDimension / 2
                    // The color is kept in its packed form.
                    val color = Color(value.toULong())
                    // The dash pattern is 6 px on and 6 px off in raw pixels, not dp, so it looks
                    // finer on denser screens.
                    drawCircle(
                        color = color.copy(alpha = 0.25f),
                        radius = r,
                        style = Stroke(
                            width = 1.dp.toPx(),
                            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.0f, 6.0f), 0.0f)
                        )
                    )
                    drawCircle(
                        color = color.copy(alpha = 0.15f),
                        radius = r - 26.dp.toPx(),
                        style = Stroke(width = 1.dp.toPx())
                    )
                    if (!inactive) {
                        // The disc radius is 44 dp plus pulse × 22 dp, and its alpha is (1 −
                        // pulse) × 0.45. At pulse 0.5 that gives 55 dp and 0.225 alpha; at 1 it
                        // reaches 66 dp and is fully transparent.
                        val pulseColor = color.copy(alpha = (1.0f - (state.value as Number).toFloat()) * 0.45f)
                        val base = 44.dp.toPx()
                        val range = 22.dp.toPx()
                        drawCircle(
                            color = pulseColor,
                            radius = (state.value as Number).toFloat() * range + base
                        )
                    }
                }
            }

            else -> {
                val text = target as String
                val engine = arg as GateEngine
                // Each call replaces whatever engine.incoming held, so only the latest text
                // survives. Its second flag is the negation of inactive.
                engine.incoming = GateEngine.Screened(text, !inactive, false, value)
            }
        }
    }
}
