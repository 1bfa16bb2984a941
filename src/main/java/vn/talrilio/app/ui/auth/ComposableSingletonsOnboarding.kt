/*
 * Holds one shared composable lambda that shows the missing-key hint from OnboardingLambda(0).
 */
package vn.talrilio.app.ui.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object ComposableSingletonsOnboarding {
    val missingAnonKeyHint: @Composable ColumnScope.() -> Unit = { OnboardingLambda(0)() }
}
