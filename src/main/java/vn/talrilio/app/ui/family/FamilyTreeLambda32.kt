/*
 * Click handler that sets loading before asking the store to approve a member, passing the roles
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

internal class FamilyTreeLambda32(
    private val ctx: AppCtx,
    private val `$circle`: String,
    private val `$mixKey`: Map<String, List<String>>,
    private val `$loading`: MutableState<Boolean>,
    private val `$selectedMember`: State<String?>,
    private val `$scannedOk`: State<Boolean>,
    private val `$scanbusy`: State<Pair<String?, String?>?>,
    private val `$scan`: Member
) : () -> Unit {
    override fun invoke() {
        `$loading`.value = true
// The roles are null when the chosen key has no entry in the map; the editor's (kind, member) link
// goes out as (member, kind).
val link = `$scanbusy`.value?.let { (kind, other) -> if (kind != null && other != null) other to kind else null }
ctx.store.launch("Duyệt thành viên") { ctx.store.approveMemberAndLink(`$circle`, true, `$mixKey`.get(`$selectedMember`.value), `$scannedOk`.value, link, MemberAction(ctx, `$scan`, 5)) }
    }
}
