/*
 * Draws one of two looping onboarding animations into a DrawScope, choosing the animation by
 * selector. Both read the shared animated State inside the draw callback, so each new value
 * redraws the canvas.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import vn.talrilio.app.ui.theme.Sx

/** Draw callback for the onboarding animations, chosen by [kind]. */
internal class AnimatedCircleDraw(
    private val animated: State<Float>,
    private val kind: Int,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            when (kind) {
                0 -> {
                    // Thin ring, then a sweep highlight rotated by the animated angle
                    drawCircle(
                        color = Sx.NightLine,
                        radius = size.minDimension / 2 - 8.dp.toPx(),
                        style = Stroke(width = 1.dp.toPx())
                    )
                    // In this branch the animated value is used as an angle in degrees.
                    rotate(degrees = animated.value, pivot = center) {
                        // With no radius given, the filled circle uses the default of half the
                        // smaller dimension, so it reaches 8dp past the inset ring. The gradient
                        // is transparent for the first three quarters and ends in translucent
                        // mint, so rotating it sweeps a bright wedge around.
                        drawCircle(
                            brush = Brush.sweepGradient(
                                0.0f to Color.Transparent,
                                0.75f to Color.Transparent,
                                1.0f to Sx.Mint.copy(alpha = 0.35f)
                            )
                        )
                    }
                }
                else -> {
                    // Pulse that grows and fades out as the animated fraction rises
                    val color = Sx.Brand.copy(alpha = (1.0f - animated.value) * 0.35f)
                    // Here the value acts as a 0 to 1 fraction. At 0 the radius is 48dp with alpha
                    // 0.35; at 0.5 it is 66dp with alpha 0.175; at 1 it is 84dp and fully
                    // transparent.
                    val baseRadius = 48.dp.toPx()
                    val growth = 36.dp.toPx()
                    val radius = animated.value * growth + baseRadius
                    drawCircle(
                        color = color,
                        radius = radius
                    )
                }
            }
        }
    }
}
