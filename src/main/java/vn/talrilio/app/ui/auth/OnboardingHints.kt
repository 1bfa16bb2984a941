/*
 * Holds one shared composable lambda that shows the missing-key hint from ContentBlock(0).
 */
package vn.talrilio.app.ui.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object OnboardingHints {
    val missingAnonKeyHint: @Composable ColumnScope.() -> Unit = { ContentBlock(0)() }
}
