/*
 * Click handler that sets loading before asking the store to approve a member, passing the witness
 * list looked up by the selected key, the checked flag and the stored pair, with
 * FamilyTreeLambda13 as the callback.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState
import kotlin.Pair
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx

internal class FamilyTreeLambda32(
    private val ctx: AppCtx,
    private val `$circle`: String,
    private val `$mixKey`: Map<String, List<Member>>,
    private val `$loading`: MutableState<Boolean>,
    private val `$selectedMember`: MutableState<String>,
    private val `$scannedOk`: MutableState<Boolean>,
    private val `$scanbusy`: MutableState<Pair<String, String>?>,
    private val `$scan`: Member
) : () -> Unit {
    override fun invoke() {
        `$loading`.value = true
// The witness is null when the selected key has no entry in the map.
ctx.store.approveMember(`$circle`, wrapKey = true, witness = `$mixKey`.get(`$selectedMember`.value), witnessSigned = `$scannedOk`.value, pairing = `$scanbusy`.value, cb = FamilyTreeLambda13(ctx, `$scan`, 5))
    }
}
