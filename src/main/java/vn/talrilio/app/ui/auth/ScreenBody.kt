/*
 * Draws one of five column bodies as a composable ColumnScope lambda, picked by kind. The six
 * slots are untyped, and each branch casts them to its own types in a fixed order, so a caller
 * must fill them in exactly that order. Body 0 is a waiting screen with retry and cancel. Body 1
 * is the alerts tab. Body 2 is the settings list with logout and data export. Body 3 walks through
 * checking a member who asks to join. Any other id edits that member's place in the family tree.
 * State passed in as MutableState is owned by the caller and written back from click handlers.
 */
package vn.talrilio.app.ui.auth

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.AlertLevel
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.data.Device
import vn.talrilio.app.data.DuressAlert
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.ProfileInfo
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.data.deviceFingerprint
import vn.talrilio.app.ui.NavigateAction
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.EmptyState
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.LinkRow
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.family.AlertCard
import vn.talrilio.app.ui.family.AlertCompact
import vn.talrilio.app.ui.family.ChipRow
import vn.talrilio.app.ui.family.ClosedRow
import vn.talrilio.app.ui.family.DuressContent
import vn.talrilio.app.ui.family.FamilyStoreAction
import vn.talrilio.app.ui.family.InlineEntityError
import vn.talrilio.app.ui.family.LINK_KINDS
import vn.talrilio.app.ui.family.NumberField
import vn.talrilio.app.ui.family.PhoneAuth
import vn.talrilio.app.ui.family.ROLE_PAIRS
import vn.talrilio.app.ui.family.StepCard
import vn.talrilio.app.ui.family.TabHeader
import vn.talrilio.app.ui.family.TreeLinkEditor
import vn.talrilio.app.ui.family.VerifyCard
import vn.talrilio.app.ui.protect.SenseNudgeCard
import vn.talrilio.app.ui.theme.Sx

/**
 * Holds the values one body needs, with no type checks until invoke casts them. Generic casts such
 * as MutableState<String?> only check the raw type, so a wrong element type fails later, where the
 * value is read.
 */
class ScreenBody(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val kind: Int
) : @Composable (ColumnScope) -> Unit {
  /**
   * Builds body 3 and reorders its arguments: treeLink goes into the fourth slot, deviceCode into
   * the fifth and role into the sixth. This matches the casts in branch 3, not this parameter
   * order.
   */
  constructor
  (member: Member,
   device: Device?,
   ctx: AppCtx,
   deviceCode: MutableState<String?>,
   role: MutableState<String?>,
   treeLink: MutableState<Pair<String?, String?>?>)
      : this(member, device, ctx, treeLink, deviceCode, role, 3)

  // kind picks which column body to draw; each body reads its own captured values.
  @Composable
  override fun invoke(columnScope: ColumnScope) {
    // Ids 0 to 3 pick a named body, and every other value falls through to the tree-position
    // editor.
    when (kind) {
      0 -> {
        run {
          val pending = first as Gate.Pending
          val onRetry = second as () -> Unit
          val scope = third as CoroutineScope
          val repo = fourth as AccountRepo
          val err = fifth as MutableState<String?>
          val busy = sixth as MutableState<Boolean>
          FingerprintCard(pending.fingerprint)
          Text(
              "Vì sao phải duyệt? Mã gia đình có thể bị lộ; chỉ người nhà thật mới mở cửa cho bạn — kẻ gian có mã cũng không vào được.",
              color = Sx.Ink2,
              style = MaterialTheme.typography.bodyMedium)
          ErrorText(err.value)
          PillButton(
              "Kiểm tra lại",
              onClick = onRetry,
              modifier = Modifier.fillMaxWidth())
          // Cancelling sets busy inside the coroutine and clears it at the end. onRetry runs
          // whether or not the cancel call failed, so the screen is always rechecked.
          Busy(
              busy.value,
              "Hủy yêu cầu",
              onClick = {
                scope.launch {
                  busy.value = true
                  // A failure is shown as its network() text through err, which ErrorText above
                  // renders.
                  runCatching { repo.leaveFamily(pending.circleId) }.onFailure { err.value = it.network() }
                  onRetry()
                  busy.value = false
                }
              })
        }
      }
      1 -> {
        run {
          val ctx = first as AppCtx
          val state = second as CircleState
          val duressAlerts = third as ArrayList<DuressAlert>
          val verifyRequests = fourth as ArrayList<VerifyRequest>
          val needAction = fifth as List<Alert>
          val done = sixth as ArrayList<Alert>
          // The subtitle says "trực tiếp" while the store reports a connection, and shows the
          // 15-second update text otherwise.
          TabHeader(
              ctx,
              "Cảnh báo",
              state.circle.name + " · " + if (ctx.store.connected) "trực tiếp" else "cập nhật 15 giây/lần",
              true)
          // Duress alerts come first, each as an urgent card.
          for (d in duressAlerts)
              Card(
                  modifier = Modifier,
                  bg = Sx.L3,
                  border = Sx.L3,
                  content = { DuressContent(d) })
          // Verify requests come after the duress cards and before the regular alerts.
          for (v in verifyRequests) VerifyCard(ctx, v)
          // The empty state needs all three open lists to be empty. Handled alerts in done do not
          // count, so the empty state and the handled section can show together.
          if (needAction.isEmpty() && duressAlerts.isEmpty() && verifyRequests.isEmpty()) {
            EmptyState(
                Ic.ShieldCheck,
                "Mọi thứ yên ổn",
                "Chưa có cảnh báo nào. SENTINEL vẫn đang canh cho cả nhà.")
            SenseNudgeCard(onOpen = NavigateAction(ctx, 3))
          }
          for (a in needAction)
              // Level L1 alerts use the compact row, and every other level gets the full card.
              if (a.level == AlertLevel.L1) AlertCompact(ctx, a) else AlertCard(ctx, a)
          // The handled header and its rows appear only when at least one handled alert exists.
          if (done.isNotEmpty()) {
            SectionTitle(
                "Đã xử lý", Modifier.padding(start = 4.dp, top = 6.dp))
            for (a in done) ClosedRow(ctx, a)
          }
          Gap(8)
        }
      }
      2 -> {
        run {
          val context = first as Context
          val ctx = second as AppCtx
          val scope = third as CoroutineScope
          val prof = fourth as ProfileInfo
          val msg = fifth as MutableState<String?>
          val exportOut = sixth as MutableState<String?>
          Card(
              modifier = Modifier,
              content = {
                Text(
                    prof.fullName,
                    style = MaterialTheme.typography.titleMedium)
                Text(
                    PhoneAuth.mask(prof.phone),
                    color = Sx.Ink2,
                    style = MaterialTheme.typography.bodySmall)
              })
          // The subtitle reads the sentinel_sense preference each time this body composes,
          // defaulting to false. A change made elsewhere shows only after the next recomposition.
          LinkRow(
              Ic.Radar,
              "Cảm biến chống lừa đảo",
              if (context.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE).getBoolean("enabled", false)) "Đang bật — xem / tắt từng quyền"
              else "Đọc thông báo tin nhắn, cuộc gọi lạ, app vừa cài — bạn tự bật"){ NavigateAction(ctx, 1)() }
          LinkRow(
              Ic.Chat,
              "Kiểm tra tin nhắn bằng AI",
              "Dán hoặc chia sẻ tin đáng ngờ — AI chấm điểm 0–100, mất mạng vẫn chấm bằng luật trên máy"){ NavigateAction(ctx, 4)() }
          LinkRow(
              Ic.Link,
              "Kiểm tra link",
              "Đọc chữ của đường link (không mở trang) để tìm dấu hiệu giả mạo, kể cả 2 link nhìn y hệt"){ NavigateAction(ctx, 5)() }
          LinkRow(
              Ic.Monitor,
              "Liên kết máy tính / web",
              "Nhập mã 8 ký tự trên màn hình máy tính để điện thoại ký duyệt"){ NavigateAction(ctx, 6)() }
          LinkRow(
              Ic.Eye, "Quyền riêng tư", "App đọc gì, không đọc gì"){ NavigateAction(ctx, 7)() }
          PillButton(
              "Đăng xuất",
              onClick = {
                scope.launch {
                  // A failed logout call is swallowed, so onSignedOut runs either way.
                  runCatching { ctx.account.logout() }
                  ctx.onSignedOut()
                }
              },
              containerColor = Sx.Ink,
              icon = Ic.Logout,
              modifier = Modifier.fillMaxWidth())
          Card(
              modifier = Modifier,
              bg = Sx.L3Soft,
              border = Color.Transparent,
              content = {
                Text(
                    "Tải dữ liệu về (PDPL Điều 10)",
                    modifier =
                        Modifier.clickable {
                          scope.launch {
                            // Any old error is cleared before the export starts. A success stores
                            // the JSON in exportOut, which the caller shows shortened below this
                            // section. A failure other than cancellation goes to msg.
                            msg.value = null
                            runCatching { ctx.account.exportDataJson() }
                                .fold(
                                    onSuccess = { exportOut.value = it },
                                    onFailure = { if (it !is CancellationException) msg.value = it.network() })
                          }
                        },
                    color = Sx.L3,
                    style = MaterialTheme.typography.titleMedium)
                Text(
                    "Lấy bản sao dữ liệu cá nhân của mình (JSON) — gồm tài khoản, liên kết, cảnh báo, nhật ký thiết bị. Bạn cũng có thể yêu cầu xoá toàn bộ ở cuối trang.",
                    color = Sx.Ink2,
                    style = MaterialTheme.typography.bodySmall)
                ErrorText(msg.value)
                exportOut.value?.let { Text("Đang hiện bản rút gọn…", color = Sx.Ink3) }
              })
          Gap(8)
        }
      }
      3 -> {
        run {
          val member = first as Member
          val memberDevice = second as Device?
          val ctx = third as AppCtx
          val treeLink = fourth as MutableState<Pair<String?, String?>?>
          val deviceCode = fifth as MutableState<String?>
          val role = sixth as MutableState<String?>
          Text(
              "${member.display_name} xin vào gia đình",
              style = MaterialTheme.typography.headlineMedium)
          // Each part is dropped when empty: a blank relation becomes null through ifBlank, and a
          // null phone is skipped. For example, relation "con trai" with no phone gives just "Tự
          // giới thiệu: con trai". With both missing, the text is empty and is not shown.
          val intro =
              listOfNotNull(
                      member.relation_vi.ifBlank { null }?.let { "Tự giới thiệu: $it" },
                      member.phone?.let { "SĐT: $it" },
                  )
                  .joinToString("\n")
          if (intro.isNotBlank()) Text(intro, color = Sx.Ink2)
          // The call button is enabled only for a non-blank phone, which is what keeps the phone!!
          // in its handler from running on null.
          StepCard(
              1,
              "Gọi điện kiểm tra",
              "Gọi tới số này và nghe giọng. Kẻ gian có thể biết mã gia đình nhưng không phải người nhà bạn.") { modifier ->
                PillButton(
                    "Gọi ${member.phone.orEmpty()}",
                    onClick = { ctx.dial(member.id) },
                    enabled = !member.phone.isNullOrBlank(),
                    modifier = modifier)
              }
          // The device-code step appears only when a device exists. The step numbers stay fixed,
          // so without a device the card numbers go from 1 to 3.
          memberDevice?.let { device ->
            StepCard(
                2,
                "So mã thiết bị",
                "Nhờ ${member.display_name} đọc 3 từ trên màn hình chờ của họ.") { modifier ->
                  NumberField(
                      deviceCode.value,
                      { deviceCode.value = it.uppercase() },
                      label = "Mã thiết bị máy họ",
                      modifier = modifier)
                  // The error compares the typed code, or an empty string if none, against the
                  // device fingerprint.
                  InlineEntityError(deviceCode.value.orEmpty(), deviceFingerprint(device.public_key))
                }
          }
          StepCard(
              3,
              "Vai trò",
              null,
              ) { _ ->
                ChipRow(
                    ROLE_PAIRS,
                    role.value,
                    { role.value = it })
              }
          Text("4. Vị trí trong cây (không bắt buộc)", style = MaterialTheme.typography.titleMedium)
          // The editor's choice is stored as a kind-to-relation pair for the caller to read later.
          TreeLinkEditor(ctx, member){ kind, rel -> treeLink.value = kind to rel }
          Gap(4)
        }
      }
      else -> {
        run {
          val member = first as Member
          // A non-null save switches the editor to auto-save mode. A null save means changes wait
          // for the button below.
          val save = second as ((String?, String?) -> Unit)?
          val existing = third as ArrayList<Member>
          val ctx = fourth as AppCtx
          val selected = fifth as MutableState<String?>
          val other = sixth as MutableState<String?>
          SectionTitle("Vị trí trong cây gia đình")
          Text(
              "${member.display_name} là …",
              style = MaterialTheme.typography.titleMedium)
          ChipRow(
              LINK_KINDS, selected.value, {
                selected.value = it
                // In auto-save mode, save fires only once both a kind and a member are chosen.
                // Picking the kind first does nothing, and then picking member m calls save(kind,
                // m's id).
                if (save != null && selected.value != null && other.value != null)
                    save(selected.value, other.value)
              })
          Text("… của", style = MaterialTheme.typography.titleMedium)
          // The second chip row lists existing members, using each id as the value and each
          // display name as the label.
          ChipRow(
              existing.map { it.id to it.display_name }, other.value, {
                other.value = it
                if (save != null && selected.value != null && other.value != null)
                    save(selected.value, other.value)
              })
          // The button shows only without a save callback and stays disabled until both choices
          // are set, which makes the !! reads in its handler hold.
          if (save == null)
              PillButton(
                  "Lưu vị trí",
                  enabled = selected.value != null && other.value != null,
                  modifier = Modifier.fillMaxWidth(),
                  // Saves the member's link to the other member with the chosen kind.
                  onClick = FamilyStoreAction(ctx, member, other, selected, 0))
        }
      }
    }
  }
}
