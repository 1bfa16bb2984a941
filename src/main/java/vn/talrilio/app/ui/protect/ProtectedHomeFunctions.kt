/*
 * Acts as one Function1 with five unrelated behaviours, chosen by kind. Case 0 maps a Member to
 * its display name. Case 1 and the else case label a semantics node. Cases 2 and 3 build
 * ContentTransforms for animated content swaps.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.StatelessUiFunction

internal class ProtectedHomeFunctions(
    private val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        // The argument is cast to whatever type the chosen case expects, so a caller must pair
        // each kind with the matching input or the cast throws.
        when (kind) {
            0 -> {
                val m = input as Member
                return m.display_name
            }

            1 -> {
                val configuration = input as SemanticsConfiguration
                configuration.contentDescription = "Cài đặt"
                return Unit
            }

            2 -> {
                // A damping ratio below 1 lets the entering slide overshoot a little before
                // settling, while the exit uses a fixed 220 ms tween.
                val enter = slideInVertically(
                    animationSpec = spring(dampingRatio = 0.6f, stiffness = 500.0f),
                    initialOffsetY = StatelessUiFunction(20) as (Int) -> Int
                ) + fadeIn(animationSpec = tween(200))
                val exit = slideOutVertically(
                    animationSpec = tween(220),
                    targetOffsetY = StatelessUiFunction(27) as (Int) -> Int
                ) + fadeOut(animationSpec = tween(200))
                return ContentTransform(enter, exit)
            }

            3 -> {
                // Both sides run for the same 600 ms, so old and new content cross-fade evenly.
                val fade = fadeIn(animationSpec = tween(600))
                val fadeOut = fadeOut(animationSpec = tween(600))
                return ContentTransform(fade, fadeOut)
            }

            else -> {
                // Every kind outside 0–3 lands here, including negative ones.
                val configuration = input as SemanticsConfiguration
                configuration.contentDescription = "Trạng thái: đang an toàn"
                return Unit
            }
        }
    }
}
