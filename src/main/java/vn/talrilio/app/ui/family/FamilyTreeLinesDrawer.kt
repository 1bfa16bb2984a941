/*
 * Draws a family tree's connector lines onto a DrawScope, as a function object that can be passed
 * directly as a draw callback. Each member's box is looked up in rects through findRect with
 * rectState, and a member whose box is not found draws nothing. For each member it may draw a
 * dashed spouse line, then an elbow line from its parents down to it.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import vn.talrilio.app.data.Member

/** Vẽ đường nối một lần cho mỗi cạnh cha-con + đường kẻ cho cha-me (spouse). */
class FamilyTreeLinesDrawer(
    private val members: List<Member>,
    private val lineColor: Color,
    private val rects: SnapshotStateMap<String, Rect>,
    private val rectState: MutableState<Any?>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope): Unit = with(scope) {
        val strokeWidth = 2.dp.toPx()

        for (m in members) {
            val mRect = rects.findRect(rectState, m.id) ?: continue
            val startTop = mRect.top

            // Spouse line — cha-me kẻ ngang
            val sId = m.spouse_id
            if (sId != null) {
                val spouse = rects.findRect(rectState, sId)
                // Requiring the spouse to sit further right draws each couple once, starting from
                // the left box; two boxes with equal left edges get no line.
                if (spouse != null && spouse.left > mRect.left) {
                    scope.drawLine(
                        color = lineColor,
                        start = Offset(mRect.right, startTop + 34.dp.toPx()),
                        end = Offset(spouse.left, spouse.top + 34.dp.toPx()),
                        strokeWidth = strokeWidth,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f), 0f),
                    )
                }
            }

            // Parent — hội tụ cha-me vào nút con
            if (m.parent_ids.isNotEmpty()) {
                val pRects = m.parent_ids.mapNotNull { rects.findRect(rectState, it) }
                if (pRects.isEmpty()) continue
                // With parent centres at x 100 and 300, parent bottoms at 200 and 220, and the
                // child's top at 300, this gives avgCx 200, bottomY 220 and mid 260.
                val avgCx = pRects.map { it.center.x }.average().toFloat()
                val bottomY = pRects.maxOf { it.bottom }
                val mid = (bottomY + startTop) / 2f
                // The elbow runs down from the parents, across at mid to the child's centre, then
                // down to the child's top.
                scope.drawLine(lineColor, Offset(avgCx, bottomY), Offset(avgCx, mid), strokeWidth)
                scope.drawLine(lineColor, Offset(avgCx, mid), Offset(mRect.center.x, mid), strokeWidth)
                scope.drawLine(lineColor, Offset(mRect.center.x, mid), Offset(mRect.center.x, startTop), strokeWidth)
            }
        }
    }
}
