/*
 * Sets up press detection that passes each press, with its offset, to holdPress together with the
 * shared scope, progress animatable, hold time, haptics and confirm callback.
 */
package vn.talrilio.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

// Pointer input of HoldToConfirmButton: every press runs the hold-to-confirm fill.
internal suspend fun PointerInputScope.holdToConfirmGestures(
    scope: CoroutineScope,
    progress: Animatable<Float, AnimationVector1D>,
    holdMs: Int,
    haptic: HapticFeedback,
    onConfirmed: () -> Unit,
) {
    // Only onPress is set, so taps, double taps and long presses get no separate handling, and
    // every press runs the fill.
    detectTapGestures(
        onPress = { holdPress(it, scope, progress, holdMs, haptic, onConfirmed) },
    )
}
