/*
 * Serves as a semantics block that sets the accessibility content description to a phrase built
 * from the captured seconds count.
 */
package vn.talrilio.app.ui.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

class SecondsLeftDescription(
    private val seconds: Int,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(configuration: SemanticsPropertyReceiver) {
        configuration.contentDescription = "Còn $seconds giây"
    }
}
