/*
 * Suspend helpers that move a shared Float Animatable for the vote-done pop: two springs drive it
 * to 1 and a 300 ms tween returns it to 0. Each call suspends until its animation ends, and a new
 * animateTo on the same Animatable cancels the one still running.
 */
package vn.talrilio.app.ui.family

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

object VoteDoneAnimations {
    suspend fun popInSpring(pop: Animatable<Float, AnimationVector1D>) {
        // A damping ratio of 0.45 is below 1, so the value overshoots 1 before settling, at
        // stiffness 380.
        pop.animateTo(1f, spring(0.45f, 380f))
    }

    suspend fun popOutTween(pop: Animatable<Float, AnimationVector1D>) {
        pop.animateTo(0f, tween(300))
    }

    suspend fun popInBouncySpring(pop: Animatable<Float, AnimationVector1D>) {
        // Same stiffness, but the higher damping of 0.55 gives less overshoot than popInSpring.
        pop.animateTo(1f, spring(0.55f, 380f))
    }
}
