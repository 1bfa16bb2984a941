/*
 * Draws a circular progress ring as a draw callback. It paints a full track circle, then a
 * progress arc over it in the same box. The arc reads the progress state while drawing, so a new
 * value redraws the ring without re-running the composable that built it.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class ProgressRingDrawer(
    private val ringSize: Dp,
    private val trackColor: Color,
    private val progressColor: Color,
    private val progress: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Stroke is a fourteenth of the given width, but never thinner than 4dp.
        val sw =
            with(scope) { (ringSize.toPx() / 14f).coerceAtLeast(4.dp.toPx()) }
        // A stroke is centred on its path, so the box shrinks by one stroke width and is offset by
        // half of it. This keeps both halves of the stroke inside the canvas.
        val rect =
            Size(
                scope.size.width - sw,
                scope.size.height - sw,
            )
        scope.drawArc(
            color = trackColor,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = Offset(sw / 2f, sw / 2f),
            size = rect,
            style = Stroke(width = sw),
        )
        // -90 degrees starts the arc at twelve o'clock, and the sweep runs clockwise in proportion
        // to progress, so 0.25 sweeps 90 degrees. Round caps extend slightly past both ends of the
        // arc.
        scope.drawArc(
            color = progressColor,
            startAngle = -90f,
            sweepAngle = 360f * progress.value,
            useCenter = false,
            topLeft = Offset(sw / 2f, sw / 2f),
            size = rect,
            style =
                Stroke(
                    width = sw,
                    cap = StrokeCap.Round,
                ),
        )
    }
}
