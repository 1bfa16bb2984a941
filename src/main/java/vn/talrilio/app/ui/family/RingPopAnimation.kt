/*
 * Waits 80 ms per index, then springs an Animatable to 1, so items with higher indices pop in
 * later.
 */
package vn.talrilio.app.ui.family

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.delay

internal class RingPopAnimation(private val delayIdx: Int, private val pop: Animatable<Float, AnimationVector1D>) {

     internal suspend fun run() {
          // For example, index 0 starts at once and index 3 waits 240 ms.
          delay(delayIdx.toLong() * 80L)
          // A damping ratio below 1 lets the value overshoot 1 before settling.
          pop.animateTo(1.0f, spring(dampingRatio = 0.55f, stiffness = 380f))
     }
}
