/*
 * A single Function1 does one of two jobs, chosen by kind. With 0, it returns a CircleState
 * copy with every member, device and presence entry tied to the id in value removed.
 */
package vn.talrilio.app.data

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription

internal class StringValueCallback(
    private val value: String,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                val state = arg as CircleState
                return state.copy(
                    members = state.members.filter { it.id != value },
                    devices = state.devices.filter { it.member_id != value },
                    presence = state.presence.filter { it.member_id != value }
                )
            }
            else -> {
                // Any other kind writes value as the content description of a semantics
                // configuration and returns Unit.
                val configuration = arg as SemanticsConfiguration
                configuration.contentDescription = value
                return Unit
            }
        }
    }
}

/** Drops member [memberId] with its devices and presence, through kind 0 above. */
fun CircleState.removeMemberLocal(memberId: String): CircleState = StringValueCallback(memberId, 0)(this) as CircleState
