/*
 * Draws lines between a centre point and members spaced evenly on a circle whose radius is given
 * in dp, joining every pair of points.
 */
package vn.talrilio.app.ui.family

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import vn.talrilio.app.ui.theme.Sx
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

internal class FamilyRingLinesDrawer(
    private val radius: Float,
    private val members: List<*>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val cx = (scope.size.width / 2f)
val cy = (scope.size.height / 2f)
with(scope) {
	val rPx = radius.dp.toPx()
	// Members are placed evenly on a circle, starting at the top
	val spots = ArrayList<Offset>()
	for (i in 0 until members.size) {
		// Angles start at -90 degrees so the first member sits at the top, and 4 members get -90,
		// 0, 90 and 180, which places them top, right, bottom and left.
		val deg = (360.0 * i.toDouble() / max(members.size, 1)) - 90.0
		val rad = Math.toRadians(deg)
		spots.add(Offset(cx + (cos(rad).toFloat() * rPx), cy + (sin(rad).toFloat() * rPx)))
	}
	val centre = Offset(cx, cy)
	val pts = (listOf(centre) + spots)
	// Solid lines from the centre, dashed lines between members
	for (a in pts.indices) {
		for (b in (a + 1) until pts.size) {
			drawLine(color = if ((a == 0)) { Sx.Mint.copy(alpha = 0.35f) } else { Sx.NightLine },start = pts.get(a),end = pts.get(b),strokeWidth = 1.5.dp.toPx(),pathEffect = if ((a == 0)) { null } else { PathEffect.dashPathEffect(floatArrayOf(6f, 6f)) })
		}
	}
}
    }
}
