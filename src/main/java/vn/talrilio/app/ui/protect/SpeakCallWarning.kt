/*
 * Zero-argument callback that speaks a fixed caution through ctx, addressing name and naming the
 * member.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx

internal class SpeakCallWarning(
    private val ctx: AppCtx,
    private val member: Member?,
    private val name: String,
) : () -> Unit {
    override fun invoke() {
        // A null member is spoken as a generic family label.
        ctx.speak("Chậm lại một chút, ${name} nhé. ${if (member != null) member.display_name else "Người nhà"} đang được báo để gọi cho ${name}. Đừng chuyển tiền, đừng đọc mã số cho ai, đừng cài ứng dụng lạ.")
    }
}
