/*
 * Maps a numeric id to one small one-argument behaviour, so a single class can serve as many
 * callbacks: screen transitions and their offset functions, null and digit checks, JSON fragments,
 * field selectors, accessibility labels, dashed outlines and link clean-up. Each branch casts its
 * argument to the type it expects, so an argument of the wrong type throws ClassCastException.
 * Branches 0, 19 and 22 build new instances with ids 9, 10, 20, 21 and 23 and use them as the
 * offset functions of their slide animations.
 */
package vn.talrilio.app.ui

import android.graphics.DashPathEffect
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.toComposePathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import vn.talrilio.app.crypto.canonicalJson
import vn.talrilio.app.crypto.jsonString
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.Member
import vn.talrilio.app.sense.GateEngine
import vn.talrilio.app.sense.UnknownCall
import vn.talrilio.app.ui.components.EaseOut
import vn.talrilio.app.ui.theme.Sx

/** Single-argument lambdas of the app UI, selected by [id]. */
class StatelessUiFunction(val id: Int) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(it: Any?): Any? {
        when (id) {
            // Entering content starts one sixteenth of its width to the right and leaves toward
            // the left by one thirty-second. Int division truncates toward zero, so a width of
            // 1080 px gives 67 px in and -33 px out. The exit also runs shorter, 220 ms against
            // 360 ms.
            0 -> {
                // Horizontal slide with fade between screens
                val enter = slideInHorizontally(tween(360, easing = EaseOut), StatelessUiFunction(9) as (Int) -> Int) +
                    fadeIn(tween(360))
                val exit = slideOutHorizontally(tween(220), StatelessUiFunction(10) as (Int) -> Int) +
                    fadeOut(tween(220))
                return ContentTransform(enter, exit)
            }
            // Predicate that is true only for a null argument.
            1 -> return it == null
            2 -> return it
            3 -> return canonicalJson(it)
            4 -> {
                // Renders one entry as the JSON-quoted key, a colon and the canonical JSON of the
                // value. A key that is not a String fails the cast.
                val pair = it as Pair<*, *>
                val first = pair.first as String
                val second = pair.second
                return jsonString(first) + ":" + canonicalJson(second)
            }
            5 -> return (it as GateEngine).call
            6 -> {
                // True only while a call is present and has no endedAt, so both a finished call
                // and no call give false.
                val c: UnknownCall? = (it as GateEngine).call
                return c != null && c.endedAt == null
            }
            7 -> return (it as GateEngine).call
            8 -> return Unit
            // Enter offset of branch 0: a sixteenth of the full width, positive so content slides
            // in from the right.
            9 -> return (it as Int) / 16
            // Exit offset of branch 0: unary minus applies before the division, so a width of 100
            // gives -3.
            10 -> return -(it as Int) / 32
            11 -> return -(it as Int)
            12 -> return -(it as Int)
            13 -> {
                // Up to four digits
                val s = it as String
                // Accepts at most four characters, each a digit by Character.isDigit, which also
                // counts non-ASCII Unicode digits. The empty string passes because the loop
                // returns true before checking anything. "1234" gives true, while "12a" and
                // "12345" give false.
                if (s.length <= 4) {
                    var i = 0
                    while (true) {
                        if (i >= s.length) {
                            return true
                        }
                        if (!Character.isDigit(s[i])) {
                            return false
                        }
                        i++
                    }
                } else {
                    return false
                }
            }
            14 -> {
                // Sets the spoken label of the node; branches 16 and 24 do the same with their own
                // texts.
                val configuration = it as SemanticsConfiguration
                configuration.contentDescription = "Quay l\u1ea1i"
                return Unit
            }
            15 -> {
                val scope = it as DrawScope
                with(scope) {
                    val color = Sx.Dash
                    // A stroke straddles its path, so with a 2 dp width the radius is half the
                    // smaller side minus 1 dp and the outer edge meets the bounds exactly. In a 48
                    // px square at density 1 the radius is 23 and the ring reaches 24. The dash
                    // intervals of 7 on and 6 off are raw pixels, not dp.
                    val radius = size.minDimension / 2 - 1.dp.toPx()
                    val stroke = Stroke(
                        width = 2.dp.toPx(),
                        pathEffect = DashPathEffect(floatArrayOf(7.0f, 6.0f), 0.0f).toComposePathEffect(),
                    )
                    drawCircle(color = color, radius = radius, style = stroke)
                }
                return Unit
            }
            16 -> {
                val configuration = it as SemanticsConfiguration
                configuration.contentDescription = "Tôi cần giúp. Giữ nút 2 giây"
                return Unit
            }
            17 -> {
                val scope = it as DrawScope
                with(scope) {
                    val color = Sx.Dash
                    val stroke = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = DashPathEffect(floatArrayOf(8.0f, 6.0f), 0.0f).toComposePathEffect(),
                    )
                    // The rounded rectangle spans the whole draw size with 18 dp corners, and its
                    // 8-on 6-off dash lengths are also in pixels.
                    val cornerPx = 18.dp.toPx()
                    drawRoundRect(color = color, cornerRadius = CornerRadius(cornerPx, cornerPx), style = stroke)
                }
                return Unit
            }
            18 -> return (it as Member).display_name
            19 -> {
                // Enters from a full height below, since offset function 20 returns the height
                // unchanged. The spring has damping ratio 0.6 and stiffness 500, so it overshoots
                // slightly. Content exits upward by a full height in 220 ms. Branch 22 differs
                // only in using id 23 for the exit, which computes the same negation.
                val enter = slideInVertically(spring(0.6f, 500.0f), StatelessUiFunction(20) as (Int) -> Int) + fadeIn()
                val exit = slideOutVertically(tween(220), StatelessUiFunction(21) as (Int) -> Int) + fadeOut()
                return ContentTransform(enter, exit)
            }
            20 -> return it as Int
            21 -> return -(it as Int)
            22 -> {
                val enter = slideInVertically(spring(0.6f, 500.0f), StatelessUiFunction(20) as (Int) -> Int) + fadeIn()
                val exit = slideOutVertically(tween(220), StatelessUiFunction(23) as (Int) -> Int) + fadeOut()
                return ContentTransform(enter, exit)
            }
            23 -> return -(it as Int)
            24 -> {
                val configuration = it as SemanticsConfiguration
                configuration.contentDescription = "Lựa chọn của bạn"
                return Unit
            }
            25 -> {
                // Matched link without trailing punctuation
                return (it as MatchResult).value.trimEnd('.', ',', ')', ']', '!', '?', ';', ':')
            }
            26 -> {
                val s = it as String
                return if (s.startsWith("www.", ignoreCase = true)) "https://" + s else s
            }
            27 -> return -(it as Int)
            // Selects an alert's level; the else branch, taken for every other id, selects its
            // updated_at.
            28 -> return (it as Alert).level
            else -> return (it as Alert).updated_at
        }
    }
}
