/*
 * Builds column content for two screens chosen by classId, with the captured values typed as Any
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

internal class FamilyTreeLambda28(
    private val ctx: AppCtx,
    private val `$pending`: Any,
    private val `$circle`: Any,
    private val `$members`: Any,
    private val `$pendingBound`: Any,
    private val classId: Int
) {
    @Composable
    operator fun invoke(p1: ColumnScope) {
        when (this.classId) {
            0 -> { 
                val selectedMember = `$pending` as MutableState<String>
val scanError = `$circle` as MutableState<Pair<String, String>?>
val scannedOk = `$members` as MutableState<Boolean>
val scanBusy = `$pendingBound` as MutableState<Boolean>
Text("Nhập mã trên màn hình máy tính", style = MaterialTheme.typography.headlineMedium)
        // Every edit clears the pair state and the checked flag, so changing the code hides an
        // earlier result and forces a new check.
        OutlinedTextField(value = selectedMember.value, onValueChange = 
            {
	selectedMember.value = it
	scanError.value = null
	scannedOk.value = false
}
, modifier = Modifier.fillMaxWidth(), label = CodeFieldLabel, singleLine = true)
val scan = scanError.value
if ((scan == null)) { 
 // The check button is enabled once at least 8 letters or digits were typed
 val canParse = (selectedMember.value.count { c -> c.isLetterOrDigit() } >= 8)
// For example, "AB12-CD34" has 8 letters and digits and enables the button, while the button is
// hidden entirely whenever the pair state is non-null.
PillButton("Kiểm tra", Modifier.fillMaxWidth(), enabled = canParse, onClick = AppAction(ctx, selectedMember, scanError, 8))
 }
val approved = scanError.value
if ((approved != null)) { 
ComponentCard { ContentBlock(approved.first, approved.second, scannedOk, 3)(this) }
// Approval needs the checked flag set and no request in flight, and only the second element of the
// pair goes to FamilyStoreAction.
PillButton("Duyệt liên kết", Modifier.fillMaxWidth(), enabled = (scannedOk.value && !scanBusy.value), icon = Ic.Check, onClick = FamilyStoreAction(ctx, approved.second, scanBusy, selectedMember, 1))
 }
Gap(8)
 }
            else -> { 
                val c = `$pending` as CircleState
val circle = c.circle
val members = `$circle` as ArrayList<Member>
val pendingList = `$members` as ArrayList<Member>
val context = `$pendingBound` as Context
// A circle named Nhà with 4 members gives the subtitle "Nhà · 4 người".
TabHeader(ctx, text = "Gia đình",subtitle = "" + circle.name + " · " + members.size + " người",trailing = { CircleInviteAction(c, context) })
FamilyRing(ctx, members)
// Pending requests are shown only when canManage returns true, one PendingCard each.
if ((pendingList.isNotEmpty() && canManage(ctx))) { 
pendingList.forEach {
	PendingCard(ctx, it)
}
 }
MembersCard(ctx, members)
val join_code = circle.join_code
// The join code card is skipped when the circle has no join code.
if ((join_code != null)) { 
JoinCodeCard(ctx, join_code)
}
// These four rows navigate through AppLambda42 with ids 10 to 13.
LinkRow(Ic.Tree, "Cây gia đình", "Ông bà → cha mẹ → con cháu; sắp lại vị trí từng người", onClick = NavigateAction(ctx, 10))
LinkRow(Ic.Ledger, "Sổ cái gia đình", "Mọi thay đổi đều được ký số và nối chuỗi — máy bạn tự kiểm", color = Sx.SafeSoft, nameColor = Sx.Safe, onClick = NavigateAction(ctx, 11))
LinkRow(Ic.Eye, "App đọc gì, không đọc gì", "Quyền riêng tư dễ hiểu", onClick = NavigateAction(ctx, 12))
LinkRow(Ic.Sliders, "Cài đặt & tài khoản", "Cảm biến, liên kết máy tính, đăng xuất, quyền dữ liệu", onClick = NavigateAction(ctx, 13))
Gap(8)
 }
        }
    }
}
