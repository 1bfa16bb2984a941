/*
 * Zero-argument callback that shows an acknowledgement toast through ctx, then pops the current
 * screen.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx

internal class ConfirmKnownAction(
    private val ctx: AppCtx,
    private val member: Member?,
    private val xung: String,
) : () -> Unit {
    override fun invoke() {
        // A null member falls back to a generic family label.
        ctx.toast("Đã ghi nhận. ${if (member != null) member.display_name else "Người nhà"} vẫn sẽ kiểm tra cùng ${xung}.")
        ctx.pop()
    }
}
