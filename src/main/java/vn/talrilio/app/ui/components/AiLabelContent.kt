/*
 * Captures AiLabel's visibility flag for use as a composable lambda.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable

class AiLabelContent(
    private val visible: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = AiLabel(visible)
}
