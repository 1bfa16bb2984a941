/*
 * Click handler with two actions that read captured Compose states, launch a LiveStoreAskFamily1
 * job on ctx.store, and then show a toast or pass a callback. Variant 0 needs a Member payload and
 * Strings in both states; the other variants need a String payload and a String in secondState.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.MutableState
import vn.talrilio.app.data.LiveStoreAskFamily1
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.AppLambda42

/**
 * Variant 0 saves the family tree entry of a member, the others approve a link.
 */
class FamilyTreeLambda12(
    private val ctx: AppCtx,
    private val payload: Any?,
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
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
                val value = firstState.value as String
                val value1 = secondState.value as String
                store.launch("Cập nhật cây gia đình", LiveStoreAskFamily1(store, id, value, value1, null, 4))
                ctx.toast.invoke("Đã cập nhật cây gia đình")
            }
            else -> {
                val text = payload as String
                // Marks the approval as in progress.
                firstState.value = true
                val store = ctx.store
                val value = secondState.value as String
                // This AppLambda42 is passed into the job as its callback, with secondState's
                // value and the payload text.
                val onDone = AppLambda42(ctx, 9)
                store.launch("Duyệt liên kết", LiveStoreAskFamily1(store, value, onDone, text, null))
            }
        }
    }
}
