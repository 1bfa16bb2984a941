/*
 * Single-argument function with two variants: variant 0 sets the member's display name as the
 * content description and returns Unit. Variant 1 maps a CircleState to a copy whose member list
 * contains the captured member. The private constructor ties each variant to one public
 * constructor.
 */
package vn.talrilio.app.ui.family

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.Member

/**
 * Variant 0 sets the member's name as content description,
 * variant 1 replaces the member in a circle state or puts it first.
 */
class MemberWriter private constructor(
    private val member: Member,
    private val variant: Int,
) : (Any?) -> Any? {

    constructor(member: Member) : this(member, 0)

    // The store is not used.
    constructor(@Suppress("UNUSED_PARAMETER") store: LiveStore, member: Member) : this(member, 1)

    override fun invoke(arg: Any?): Any? {
        when (variant) {
            0 -> {
                val configuration = arg as SemanticsConfiguration
                configuration.contentDescription = member.display_name
                return Unit
            }
            else -> {
                val state = arg as CircleState
                val members = state.members
                // Matching is by id, so an entry with the same id is replaced in place, e.g. [A,
                // B, C] with a new B gives [A, B', C]. With no match the member is added at the
                // front: new D gives [D, A, B, C].
                val index = members.indexOfFirst { it.id == member.id }
                val list = if (index >= 0) {
                    ArrayList(members).also { it[index] = member }
                } else {
                    listOf(member) + members
                }
                return state.copy(members = list)
            }
        }
    }
}
