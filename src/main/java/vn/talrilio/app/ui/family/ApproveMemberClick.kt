/*
 * Click handler that sets busy before asking the store to approve a member, passing the roles
 * looked up by the chosen role key, whether the device words matched (the endorsement) and the tree link, with
 * MemberAction as the callback.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.Pair
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.approveMemberAndLink
import vn.talrilio.app.ui.AppCtx

internal class ApproveMemberClick(
    private val ctx: AppCtx,
    private val memberId: String,
    private val rolesByKey: Map<String, List<String>>,
    private val busy: MutableState<Boolean>,
    private val role: State<String?>,
    private val endorse: State<Boolean>,
    private val treeLink: State<Pair<String?, String?>?>,
    private val member: Member
) : () -> Unit {
    override fun invoke() {
        busy.value = true
// The roles are null when the chosen key has no entry in the map; the editor's (kind, member) link
// goes out as (member, kind).
val link = treeLink.value?.let { (kind, other) -> if (kind != null && other != null) other to kind else null }
ctx.store.launch("Duyệt thành viên") { ctx.store.approveMemberAndLink(memberId, true, rolesByKey.get(role.value), endorse.value, link, MemberAction(ctx, member, 5)) }
    }
}
