/*
 * Passes a size straight to Gap and draws nothing else.
 */
package vn.talrilio.app.ui.components

import androidx.compose.runtime.Composable

@Composable
private fun GapContent(size: Int) {
    Gap(size)
}
