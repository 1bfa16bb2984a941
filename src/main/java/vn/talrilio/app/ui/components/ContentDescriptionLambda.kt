/*
 * Serves as a semantics block that sets the accessibility content description to a phrase built
 * from the captured seconds count.
 */
package vn.talrilio.app.ui.components

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription

class ContentDescriptionLambda(
    private val seconds: Int,
) : (SemanticsConfiguration) -> Unit {
    override fun invoke(configuration: SemanticsConfiguration) {
        configuration.contentDescription = "Còn $seconds giây"
    }
}
