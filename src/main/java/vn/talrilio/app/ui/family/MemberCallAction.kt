/*
 * Builds a composable slot that shows a full-width call button for a member, and shows nothing
 * when the member has no phone.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.PillButton

/** Nút gọi điện, chỉ hiện khi thành viên có số điện thoại. */
internal fun memberCallAction(ctx: AppCtx, member: Member): @Composable () -> Unit = {
    val phone = member.phone
    if (phone != null) {
        // The click lambda is remembered per ctx and member, so recompositions with the same pair
        // reuse one instance.
        PillButton(
            "Gọi $phone",
            modifier = Modifier.fillMaxWidth(),
            icon = Ic.Phone,
            onClick = remember(ctx, member) { { ctx.callMember(member) } },
        )
    }
}
