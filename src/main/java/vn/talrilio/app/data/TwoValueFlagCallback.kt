/*
 * Puts two unrelated single-argument callbacks behind one class: a state reducer that records a
 * vote, and a draw callback that paints the radar backdrop. The public constructors fix kind and
 * place their arguments in first, second and flag. Kind 0 therefore reads a proposal id, a voter
 * and a duress flag, while any other kind reads two animated values and a paused flag.
 */
package vn.talrilio.app.data

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import vn.talrilio.app.ui.theme.Sx

/** Either records a vote on a proposal or draws the radar backdrop, chosen by [kind]. */
class TwoValueFlagCallback private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val flag: Boolean,
) : (Any?) -> Any? {

    /** Records [voter]'s vote on [proposalId], and also as a duress vote when [duress] is set. */
    constructor(proposalId: String, voter: String, duress: Boolean) : this(0, proposalId, voter, duress)

    /** Draws the radar rings; when [paused] is set the sweep and the pulse are left out. */
    constructor(
        paused: Boolean,
        rotation: InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>,
        pulse: InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>,
    ) : this(1, rotation, pulse, paused)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val proposalId = first as String
            val voter = second as String
            val state = arg as CircleState
            // Votes are kept as one set per proposal id, so a second vote by the same voter adds
            // nothing; adding the pair to the map replaces only that id's set and leaves other
            // proposals as they were.
            val voted = state.voted + (proposalId to ((state.voted[proposalId] ?: emptySet()) + voter))
            var duressVoters = state.duress_voters
            // A duress vote is recorded in both maps: voted always gets the voter, and
            // duress_voters gets it only when flag is set.
            if (flag) {
                duressVoters = duressVoters + (proposalId to ((duressVoters[proposalId] ?: emptySet()) + voter))
            }
            state.copy(duress_voters = duressVoters, voted = voted)
        }
        else -> {
            // Both values are read each time the lambda runs rather than captured once, so every
            // call draws the current animation frame.
            val rotation = first as State<Float>
            val pulse = second as State<Float>
            val scope = arg as DrawScope
            with(scope) {
                // The radius is half the shorter side, so a 300 by 200 px canvas gives 100 px and
                // every ring stays inside the canvas.
                val radius = size.minDimension / 2
                drawCircle(
                    color = Sx.NightLine,
                    radius = radius,
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f), 0f),
                    ),
                )
                // This inner ring sits 29 dp inside the outer dashed one.
                drawCircle(
                    color = Color(0xFF1A3238),
                    radius = radius - 29.dp.toPx(),
                    style = Stroke(width = 1.dp.toPx()),
                )
                if (!flag) {
                    // The gradient stays transparent for its first 80 percent and turns mint only
                    // over the last fifth, so turning by the rotation angle moves a bright wedge
                    // around the ring.
                    rotate(rotation.value) {
                        drawCircle(
                            brush = Brush.sweepGradient(
                                0f to Color.Transparent,
                                0.8f to Color.Transparent,
                                1f to Sx.Mint.copy(alpha = 0.22f),
                            ),
                            radius = radius,
                        )
                    }
                }
                if (!flag) {
                    // At pulse 0 the disc is 44 dp across in radius at alpha 0.45; at pulse 1 it
                    // has grown to 66 dp and faded to alpha 0, so each cycle expands and vanishes.
                    drawCircle(
                        color = Sx.Mint.copy(alpha = (1f - pulse.value) * 0.45f),
                        radius = 44.dp.toPx() + pulse.value * 22.dp.toPx(),
                    )
                }
            }
            Unit
        }
    }
}

/** Records [voter]'s vote on [proposalId] through the kind-0 reducer above. */
fun CircleState.recordVote(proposalId: String, voter: String, duress: Boolean): CircleState =
    TwoValueFlagCallback(proposalId, voter, duress)(this) as CircleState
