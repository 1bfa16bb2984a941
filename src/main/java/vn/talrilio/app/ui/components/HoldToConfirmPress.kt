/*
 * Runs one press of a hold-to-confirm control: the fill animates in its own coroutine while the
 * gesture waits for release, and the fill is then wound back to zero.
 */
package vn.talrilio.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Press & hold: fills [progress] over [holdMs] while pressed, then fires [haptic] and
 * [onConfirmed]. On release the fill is cancelled if it has not reached full, and the
 * ring is wound back.
 */
internal suspend fun PressGestureScope.holdPress(
    offset: Offset,
    scope: CoroutineScope,
    progress: Animatable<Float, AnimationVector1D>,
    holdMs: Int,
    haptic: HapticFeedback,
    onConfirmed: () -> Unit,
) {
    // The job is launched in the caller's scope, not the gesture scope, so the fill keeps running
    // while tryAwaitRelease suspends this function.
    val job = scope.launch {
        progress.animateTo(1f, tween(durationMillis = holdMs, easing = LinearEasing))
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        onConfirmed()
    }
    tryAwaitRelease()
    // If the fill already reached 1, the job is not cancelled, so the haptic feedback and
    // onConfirmed still run.
    if (progress.value < 1f) {
        job.cancel()
    }
    // This runs whatever the outcome; for example, a release at 0.4 winds the ring back from 0.4
    // to 0 with the default spring.
    scope.launch { progress.animateTo(0f) }
}
