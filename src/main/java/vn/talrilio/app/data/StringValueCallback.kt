/*
 * A single Function1 does one of two jobs, chosen by classId. With 0, it returns a CircleState
 * copy with every member, device and presence entry tied to the id in value removed.
 */
package vn.talrilio.app.data

import androidx.compose.ui.semantics.contentDescription

internal class StringValueCallback(
    private val value: String,
    private val classId: Int,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val state = p1 as vn.talrilio.app.data.CircleState
                return state.copy(
                    members = state.members.filter { it.id != value },
                    devices = state.devices.filter { it.member_id != value },
                    presence = state.presence.filter { it.member_id != value }
                )
            }
            else -> {
                // Any other classId writes value as the content description of a semantics
                // configuration and returns Unit.
                val configuration = p1 as androidx.compose.ui.semantics.SemanticsConfiguration
                configuration.contentDescription = value
                return Unit
            }
        }
    }
}

/** Drops member [value] with its devices and presence, through classId 0 above. */
fun CircleState.removeMemberLocal(value: String): CircleState = StringValueCallback(value, 0)(this) as CircleState
