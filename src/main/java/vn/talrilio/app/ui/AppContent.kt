/*
 * Draws the app's root layout: a full-screen background, a colored strip the height of the status
 * bar, the sync strip, then the current screen filling the remaining height, with the in-app
 * banner drawn last on top. The top of the shared screen stack decides which screen is shown, and
 * back presses pop that stack.
 */
package vn.talrilio.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import vn.talrilio.app.ui.theme.Sx

class AppContent(
    private val ctx: AppCtx,
    private val panel: Color,
    private val stack: SnapshotStateList<Screen>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Box(
            Modifier
                .fillMaxSize()
                .background(Sx.Bg)
        ) {
            Column(Modifier.fillMaxSize()) {
                // Colored bar under the status bar, as tall as its inset.
                Box(
                    Modifier
                        .fillMaxWidth()
                        .windowInsetsTopHeight(WindowInsets.statusBars)
                        .background(panel)
                )
                SyncStrip(ctx)
                Box(Modifier.weight(1f)) {
                    // stack.last() needs a non-empty stack, so at least one screen must always
                    // remain on it.
                    val current = stack.last()
                    // Back handling is enabled only while more than one screen is stacked, so the
                    // root screen is never popped here and the system handles back there.
                    BackHandler(stack.size > 1) { stack.removeAt(stack.size - 1) }
                    // Each change of the top screen cross-fades in 200 ms, with the old screen
                    // fading out while the new one fades in.
                    AnimatedContent(
                        targetState = current,
                        transitionSpec = { fadeIn(tween(200)) togetherWith fadeOut(tween(200)) },
                        label = "nav"
                    ) { screen -> Route(screen, ctx) }
                }
            }
            InAppBanner(ctx)
        }
    }
}
