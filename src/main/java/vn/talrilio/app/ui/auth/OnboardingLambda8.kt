/*
 * Bundles three untyped captured values with a selector, so that one callback class can render any
 * of four composables when Compose invokes it with a Composer. On each call the selector picks a
 * branch. The three values are then cast to the types that branch expects and passed on with the
 * caller's composer and a fixed changed-flags value. The casts assume the constructor received
 * values that match the selector; a mismatch fails with ClassCastException at render time rather
 * than at construction.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.vector.ImageVector
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate

/** Composable callback that renders one onboarding screen or an empty state, chosen by [classId]. */
internal class OnboardingLambda8(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    changed: Int,
    private val classId: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int,
    ) {
        // Selectors 0 to 2 route to onboarding screens that share a repository, payload and
        // callback signature; any other value falls through to the empty state instead of being
        // rejected.
        when (this.classId) {
            0 -> {
                val repo = this.first as AccountRepo
                val text = this.second as String
                val onDone = this.third as () -> Unit

                vn.talrilio.app.ui.auth.ProfileScreen(
                    repo,
                    text,
                    onDone,
                    composer,
                    updateChangedFlags(1)
                )
                Unit
            }
            1 -> {
                val repo = this.first as AccountRepo
                val gate = this.second as Gate.NewDevice
                val onDone = this.third as () -> Unit

                vn.talrilio.app.ui.auth.NewDeviceScreen(
                    repo,
                    gate,
                    onDone,
                    composer,
                    updateChangedFlags(1)
                )
                Unit
            }
            2 -> {
                val repo = this.first as AccountRepo
                val gate = this.second as Gate.Pending
                val onDone = this.third as () -> Unit

                vn.talrilio.app.ui.auth.PendingScreen(
                    repo,
                    gate,
                    onDone,
                    composer,
                    updateChangedFlags(1)
                )
                Unit
            }
            else -> {
                // The empty-state branch expects an icon and two strings instead of a repository,
                // so building it with arguments meant for selectors 0 to 2 would fail these casts.
                val icon = this.first as ImageVector
                val title = this.second as String
                val body = this.third as String

                vn.talrilio.app.ui.components.EmptyState(
                    icon,
                    title,
                    body,
                    composer,
                    updateChangedFlags(433)
                )
                Unit
            }
        }
    }
}
