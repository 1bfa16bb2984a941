/*
 * Writes the accessibility content description into a semantics configuration. As a function type,
 * it can be passed wherever a (SemanticsConfiguration) -> Unit is expected.
 */
package vn.talrilio.app.ui.family

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription

// Phím xóa được đọc là "Xóa một số", các phím khác đọc nhãn của chúng.
class KeypadKeyDescription(
    private val label: String,
    private val isDeleteKey: Boolean,
) : (SemanticsConfiguration) -> Unit {

    override fun invoke(configuration: SemanticsConfiguration) {
        // When isDeleteKey is true, label is ignored entirely.
        configuration.contentDescription = if (this.isDeleteKey) "Xóa một số" else this.label
    }
}
