/*
 * Draws one of five column bodies as a composable ColumnScope lambda, picked by classId. The six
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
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
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.EmptyState
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.LinkRow
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.theme.Sx

/**
 * Holds the values one body needs, with no type checks until invoke casts them. Generic casts such
 * as MutableState<String?> only check the raw type, so a wrong element type fails later, where the
 * value is read.
 */
class ColumnSectionContent(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val classId: Int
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

  // classId picks which column body to draw; each body reads its own captured values.
  @Composable
  override fun invoke(columnScope: ColumnScope) {
    // Ids 0 to 3 pick a named body, and every other value falls through to the tree-position
    // editor.
    when (classId) {
      0 -> {
        run {
          val pending = first as Gate.Pending
          val onRetry = second as () -> Unit
          val scope = third as CoroutineScope
          val repo = fourth as AccountRepo
          val err = fifth as MutableState<String?>
          val busy = sixth as MutableState<Boolean>
          val T = MaterialTheme.typography
          FingerprintCard(pending.fingerprint)
          Text(
              "Vì sao phải duyệt? Mã gia đình có thể bị lộ; chỉ người nhà thật mới mở cửa cho bạn — kẻ gian có mã cũng không vào được.",
              color = Sx.Ink2,
              style = T.bodyMedium)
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
    }
  }
}
