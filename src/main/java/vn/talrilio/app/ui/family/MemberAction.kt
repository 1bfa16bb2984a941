/*
 * Click handler for family member actions, where variant chooses between pushing a member screen
 * onto ctx.stack, replacing the current screen, dialing, showing a toast, or launching a store
 * job. Every variant except 11 and the fallback uses member with !!, so they need a non-null
 * member and throw otherwise. Variants 5 and 13 show a toast and then pop the current screen.
 */
package vn.talrilio.app.ui.family

import vn.talrilio.app.data.verifyMoneyRequest
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen

/**
 * Click actions on a family member; [variant] picks the action.
 */
class MemberAction(
    private val member: Member?,
    private val ctx: AppCtx,
    private val variant: Int,
) : () -> Unit {

    /**
     * Takes ctx before member, so callers can pass these arguments in either order.
     */
    constructor(ctx: AppCtx, member: Member?, variant: Int) : this(member, ctx, variant)

    override fun invoke() {
        when (variant) {
            0 -> ctx.stack.add(Screen.MemberDetail(member!!.id))
            1 -> ctx.stack.add(Screen.Calling(member!!.id))
            2 -> ctx.stack.add(Screen.MemberDetail(member!!.id))
            3 -> ctx.stack.add(Screen.Approve(member!!.id))
            4 -> ctx.toast.invoke("Đã từ chối " + member!!.display_name)
            5 -> {
                ctx.toast.invoke(member!!.display_name + " đã vào gia đình")
                ctx.pop()
            }
            6 -> ctx.dial(member!!.id)
            7 -> ctx.stack.add(Screen.PassShow(member!!.id))
            8 -> ctx.stack.add(Screen.MemberDetail(member!!.id))
            9 -> ctx.dial(member!!.id)
            10 -> ctx.stack.add(Screen.PassShow(member!!.id))
            11 -> {
                // Call the member if there is one, otherwise ask for one.
                if (member != null) {
                    ctx.stack.add(Screen.Calling(member.id))
                } else {
                    ctx.stack.add(Screen.PAsk)
                }
            }
            12 -> {
                val store = ctx.store
                val id = member!!.id
                // The question begins with the current user's display name from ctx.meMember.
                val question = ctx.meMember.display_name + " hỏi: có phải bạn vừa nhắn xin tiền không?"
                // The job gets JobResultCallback with variant 2, which replaces the current
                // screen with PAskWait for the string it is given.
                store.launch(
                    "Hỏi người nhà",
                ) { verifyMoneyRequest(store, id, question, JobResultCallback(ctx, 2)) }
            }
            13 -> {
                ctx.toast.invoke(member!!.display_name + " đã đọc đúng mật hiệu")
                ctx.pop()
            }
            14 -> ctx.replace(Screen.PPassCheck(member!!.id))
            else -> {
                if (member != null) {
                    ctx.stack.add(Screen.Calling(member.id))
                } else {
                    ctx.stack.add(Screen.PAsk)
                }
            }
        }
    }
}
