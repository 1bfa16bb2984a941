/*
 * Draws a horizontal stage tracker as a draw callback. A track line and a progress line run across
 * the vertical centre, and six markers are spaced along it. Each marker is styled by its position
 * relative to the current stage's ordinal. Progress is read during drawing.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import vn.talrilio.app.data.Stage
import vn.talrilio.app.ui.theme.StageColors
import vn.talrilio.app.ui.theme.Sx

class StageTrackDrawer(
    private val trackColor: Color,
    private val progressColor: Color,
    private val stage: Stage,
    private val progress: State<Float>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // All lines and markers share this vertical centre. Done and upcoming markers use the 6dp
        // radius r.
        val cy = scope.size.height / 2f
        val r = with(scope) { 6.dp.toPx() }
        scope.drawLine(
            color = trackColor,
            start = Offset(0f, cy),
            end = Offset(scope.size.width, cy),
            strokeWidth = with(scope) { 4.dp.toPx() },
        )
        // The progress line ends at width times progress, so 0.4 on a 500px canvas ends at 200px.
        scope.drawLine(
            color = progressColor,
            start = Offset(0f, cy),
            end = Offset(scope.size.width * progress.value, cy),
            strokeWidth = with(scope) { 4.dp.toPx() },
        )
        for (i in 0 until 6) {
            // The spacing divides the width into five gaps, so on a 500px canvas the markers sit
            // at 0, 100, 200, 300, 400 and 500. The first and last are centred on the canvas
            // edges.
            val x = scope.size.width * i / 5f
            // Drawing a 6dp stage-coloured disc over a 9dp white disc leaves a 3dp white ring that
            // sets off the current stage.
            if (i == stage.ordinal) {
                scope.drawCircle(Color.White, with(scope) { 9.dp.toPx() }, Offset(x, cy))
                scope.drawCircle(StageColors[i], with(scope) { 6.dp.toPx() }, Offset(x, cy))
            } else if (i < stage.ordinal) {
                // Earlier stages are shown as solid discs in their own stage colour.
                scope.drawCircle(StageColors[i], r, Offset(x, cy))
            } else {
                // Later stages are shown as a white disc with a 2dp Sx.Dash outline.
                scope.drawCircle(Color.White, r, Offset(x, cy))
                scope.drawCircle(
                    Sx.Dash,
                    r,
                    Offset(x, cy),
                    style = Stroke(width = with(scope) { 2.dp.toPx() }),
                )
            }
        }
    }
}
