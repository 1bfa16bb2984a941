/*
 * Click handler with two actions that read captured Compose states, launch a tree update or link approval
 * job on ctx.store, and then show a toast or pass a callback. Variant 0 needs a Member payload and
 * Strings in both states; the other variants need a String payload and a String in secondState.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState
import vn.talrilio.app.data.deviceLinkApprove
import vn.talrilio.app.data.updateMemberTree
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.NavigateAction

/**
 * Variant 0 saves the family tree entry of a member, the others approve a link.
 */
class FamilyStoreAction(
    private val ctx: AppCtx,
    private val payload: Any?,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val variant: Int,
) : () -> Unit {

    override fun invoke() {
        when (variant) {
            0 -> {
                // These casts throw if payload or the states hold another type, so each caller
                // must pass arguments that match its variant.
                val member = payload as Member
                val store = ctx.store
                val id = member.id
                val otherId = firstState.value as String
                val kind = secondState.value as String
                store.launch("Cập nhật cây gia đình") { updateMemberTree(store, id, otherId, kind) }
                ctx.toast.invoke("Đã cập nhật cây gia đình")
            }
            else -> {
                val publicKey = payload as String
                // Marks the approval as in progress.
                @Suppress("UNCHECKED_CAST")
                (firstState as MutableState<Any?>).value = true
                val store = ctx.store
                val code = secondState.value as String
                // This NavigateAction is passed into the job as its callback, with secondState's
                // value and the payload text.
                val onDone = NavigateAction(ctx, 9)
                store.launch("Duyệt liên kết") { deviceLinkApprove(store, code, publicKey, onDone) }
            }
        }
    }
}
