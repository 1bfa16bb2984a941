/*
 * Builds column content for two screens chosen by kind, with the captured values typed as Any
 * and cast in each branch, so callers must pass exactly the state and list types that branch
 * expects or the cast throws. Branch 0 is a code entry and approval flow driven by four
 * MutableState values, and any other id lays out the family tab from a circle, its members and
 * pending requests.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import android.content.Context
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.AppAction
import vn.talrilio.app.ui.NavigateAction
import vn.talrilio.app.ui.CodeFieldLabel
import vn.talrilio.app.ui.auth.ContentBlock
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.Card as ComponentCard
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.LinkRow
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

internal class FamilyTabAndLinkDeviceBody(
    private val ctx: AppCtx,
    private val codeOrCircleState: Any,
    private val previewOrMembers: Any,
    private val checkedOrPending: Any,
    private val busyOrContext: Any,
    private val kind: Int
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        when (this.kind) {
            0 -> { 
                val code = codeOrCircleState as MutableState<String>
val preview = previewOrMembers as MutableState<Pair<String, String>?>
val checked = checkedOrPending as MutableState<Boolean>
val busy = busyOrContext as MutableState<Boolean>
Text("Nhập mã trên màn hình máy tính", style = MaterialTheme.typography.headlineMedium)
        // Every edit clears the pair state and the checked flag, so changing the code hides an
        // earlier result and forces a new check.
        OutlinedTextField(value = code.value, onValueChange = 
            {
	code.value = it
	preview.value = null
	checked.value = false
}
, modifier = Modifier.fillMaxWidth(), label = CodeFieldLabel, singleLine = true)
if ((preview.value == null)) { 
 // The check button is enabled once at least 8 letters or digits were typed
 val canParse = (code.value.count { c -> c.isLetterOrDigit() } >= 8)
// For example, "AB12-CD34" has 8 letters and digits and enables the button, while the button is
// hidden entirely whenever the pair state is non-null.
PillButton("Kiểm tra", Modifier.fillMaxWidth(), enabled = canParse, onClick = AppAction(ctx, code, preview, 8))
 }
val device = preview.value
if ((device != null)) { 
ComponentCard { ContentBlock(device.first, device.second, checked, 3)(this) }
// Approval needs the checked flag set and no request in flight, and only the second element of the
// pair goes to FamilyStoreAction.
PillButton("Duyệt liên kết", Modifier.fillMaxWidth(), enabled = (checked.value && !busy.value), icon = Ic.Check, onClick = FamilyStoreAction(ctx, device.second, busy, code, 1))
 }
Gap(8)
 }
            else -> { 
                val state = codeOrCircleState as CircleState
val circle = state.circle
val members = previewOrMembers as ArrayList<Member>
val pendingList = checkedOrPending as ArrayList<Member>
val context = busyOrContext as Context
// A circle named Nhà with 4 members gives the subtitle "Nhà · 4 người".
TabHeader(ctx, text = "Gia đình",subtitle = "" + circle.name + " · " + members.size + " người",trailing = { CircleInviteAction(state, context) })
FamilyRing(ctx, members)
// Pending requests are shown only when canManage returns true, one PendingCard each.
if ((pendingList.isNotEmpty() && canManage(ctx))) { 
pendingList.forEach {
	PendingCard(ctx, it)
}
 }
MembersCard(ctx, members)
val joinCode = circle.join_code
// The join code card is skipped when the circle has no join code.
if ((joinCode != null)) { 
JoinCodeCard(ctx, joinCode)
}
// These four rows navigate through NavigateAction with ids 10 to 13.
LinkRow(Ic.Tree, "Cây gia đình", "Ông bà → cha mẹ → con cháu; sắp lại vị trí từng người", onClick = NavigateAction(ctx, 10))
LinkRow(Ic.Ledger, "Sổ cái gia đình", "Mọi thay đổi đều được ký số và nối chuỗi — máy bạn tự kiểm", color = Sx.SafeSoft, nameColor = Sx.Safe, onClick = NavigateAction(ctx, 11))
LinkRow(Ic.Eye, "App đọc gì, không đọc gì", "Quyền riêng tư dễ hiểu", onClick = NavigateAction(ctx, 12))
LinkRow(Ic.Sliders, "Cài đặt & tài khoản", "Cảm biến, liên kết máy tính, đăng xuất, quyền dữ liệu", onClick = NavigateAction(ctx, 13))
Gap(8)
 }
        }
    }
}
