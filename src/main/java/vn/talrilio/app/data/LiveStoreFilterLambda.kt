/*
 * removeMemberLocal returns a CircleState copy with every member, device and presence entry tied to
 * one member id removed. LiveStoreFilterLambda writes a value as a semantics content description.
 */
package vn.talrilio.app.data

import androidx.compose.ui.semantics.contentDescription

fun CircleState.removeMemberLocal(value: String): CircleState = copy(
    members = members.filter { it.id != value },
    devices = devices.filter { it.member_id != value },
    presence = presence.filter { it.member_id != value }
)

internal class LiveStoreFilterLambda(
    private val value: String,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val configuration = p1 as androidx.compose.ui.semantics.SemanticsConfiguration
        configuration.contentDescription = value
        return Unit
    }
}
