/*
 * Springs a quorum meter's fill upward when asked.
 */
package vn.talrilio.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/**
 * Springs the quorum meter's [fill] to full when [on] is set; otherwise leaves it as is.
 */
internal suspend fun quorumFill(
    on: Boolean,
    fill: Animatable<Float, AnimationVector1D>,
) {
    // A damping ratio of 0.45 is below 1, so the meter overshoots past full before it settles.
    if (on) fill.animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 380f))
}
