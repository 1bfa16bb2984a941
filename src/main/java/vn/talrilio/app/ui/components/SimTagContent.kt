/*
 * Captures SimTag's modifier and dark-background flag so the tag can be passed as a composable lambda.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class SimTagContent(
    private val modifier: Modifier,
    private val deep: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = SimTag(modifier, deep)
}
