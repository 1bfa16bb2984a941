/*
 * Drives the on-device anti-scam sensor setup and a manual message check. rememberSenseStatus
 * reads preference, permission, role and app-op state, and recomputes it whenever a resume or an
 * explicit refresh bumps a counter. SenseScreen walks the user through six numbered Step cards,
 * where the first unmet step is the one that can be acted on, and every launcher result feeds back
 * into that refresh. A live call's risk comes from LiveStore through riskOf. AiCheckScreen sends
 * pasted text to ctx.checkMessage, and ResultCard maps the returned risk to a banded verdict.
 */
package vn.talrilio.app.ui.protect

import android.Manifest
import android.app.AppOpsManager
import android.app.NotificationManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.launch
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.TwoValueCallback
import vn.talrilio.app.data.Role
import vn.talrilio.app.data.Stage
import vn.talrilio.app.data.granted
import vn.talrilio.app.sense.SenseListenerService
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.MessagePlaceholder
import vn.talrilio.app.ui.SenseCallPrompts
import vn.talrilio.app.ui.auth.ContentBlock
import vn.talrilio.app.ui.components.AiExplanation
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Chip
import vn.talrilio.app.ui.components.TopBar
import vn.talrilio.app.ui.family.CheckStageContent
import vn.talrilio.app.ui.family.ScreenColumn
import vn.talrilio.app.ui.theme.Sx

// --- Status detection ---------------------------------------------------

/** Observes Sense-relevant status, re-checking on resume so a toggle done in a
 *  system Settings page shows up the moment you come back. */
@Composable
internal fun rememberSenseStatus(): Pair<SenseStatus, () -> Unit> {
  val ctx = LocalContext.current
  // Counter used only as a recompute key: each increment invalidates the remembered status below.
  var tick by remember { mutableIntStateOf(0) }
  val owner = LocalLifecycleOwner.current
  // Keyed on the owner so the observer is re-registered if the lifecycle owner changes, and
  // removed when the effect leaves composition.
  DisposableEffect(owner) {
    val obs = LifecycleEventObserver { _, e ->
      if (e == Lifecycle.Event.ON_RESUME) tick++
    }
    owner.lifecycle.addObserver(obs)
    onDispose { owner.lifecycle.removeObserver(obs) }
  }
  // Recomputed only when tick changes, so every system query runs once per resume or refresh
  // rather than on every recomposition.
  val status = remember(tick) {
    val pref = ctx.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE)
    val nm = ctx.getSystemService(NotificationManager::class.java)
    val roleMgr = ctx.getSystemService(RoleManager::class.java)
    // The role counts as held only if the device offers call screening at all and this app holds
    // it; a null RoleManager yields false.
    val csp = roleMgr != null &&
      roleMgr.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) &&
      roleMgr.isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
    val appOps = ctx.getSystemService(AppOpsManager::class.java)
    // Usage access is an app-op, not a runtime permission, so it is read through AppOpsManager;
    // any mode other than MODE_ALLOWED, including the default mode, counts as off.
    val usage = appOps!!.unsafeCheckOpNoThrow(
      AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName,
    ) == AppOpsManager.MODE_ALLOWED
    // Positional, in the Java constructor's order: enabled, notifications, phoneState, contacts,
    // screening, usage, postNotifications.
    SenseStatus(
      pref.getBoolean("enabled", false),
      nm!!.isNotificationListenerAccessGranted(
        ComponentName(ctx, SenseListenerService::class.java),
      ),
      ctx.granted(Manifest.permission.READ_PHONE_STATE),
      ctx.granted(Manifest.permission.READ_CONTACTS),
      csp,
      usage,
      Build.VERSION.SDK_INT < 33 ||
        ctx.granted(Manifest.permission.POST_NOTIFICATIONS),
    )
  }
  // The lambda is remembered once, so callers get a stable reference whose increment triggers the
  // same recompute as a resume.
  val refresh = remember { { tick += 1 } }
  return status to refresh
}

/** 0–100 risk of a live call: the scam stage (capped at the fifth) scaled to at
 *  most 85, or the model score if that is higher; 0 once resolved. */
internal fun riskOf(stage: Stage, score: Double?, resolved: Boolean): Int {
  if (resolved) return 0
  // Stage ordinal 2 gives 2/4 × 0.85 = 0.425, and with score 0.6 the higher 0.6 wins, giving 60.
  // Any ordinal from 4 up gives 85 from the stage alone, and a null score counts as 0.
  return (maxOf(stage.ordinal.coerceAtMost(4) / 4.0 * 0.85, score ?: 0.0) * 100).toInt().coerceIn(0, 100)
}

// Falls back to the main Settings page when the specific screen can't be opened.
internal fun open(launcher: ManagedActivityResultLauncher<Intent, ActivityResult>, intent: Intent) {
  // A failed launch, such as no activity handling the intent, falls back to the general Settings
  // page; if that also fails, the tap does nothing.
  if (runCatching { launcher.launch(intent) }.exceptionOrNull() != null) {
    try {
      launcher.launch(Intent(Settings.ACTION_SETTINGS))
    } catch (e: Throwable) {
    }
  }
}

// --- Screen -------------------------------------------------------------

@Composable
fun SenseScreen(ctx: AppCtx) {
  val context = LocalContext.current
  val (status, refresh) = rememberSenseStatus()
  val isProtected = Role.protected_ in ctx.meMember.roles
  // Both launchers ignore the returned grant or activity result and just re-read the whole status,
  // since every step's state is recomputed together.
  val onGranted = remember(refresh, context) {
    { refresh() }
  }
  val permLauncher = rememberLauncherForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions(),
  ) { onGranted() }
  val settingsLauncher = rememberLauncherForActivityResult(
    ActivityResultContracts.StartActivityForResult(),
  ) { onGranted() }
  var liveRisk by remember { mutableIntStateOf(0) }
  // Keyed on status, so collection is cancelled and restarted each time the status is recomputed;
  // liveRisk keeps its last value across restarts.
  LaunchedEffect(status) {
    LiveStore.observe(context).collect { live ->
      liveRisk = riskOf(live.stage, live.score, live.resolved)
    }
  }

  Column(Modifier.fillMaxSize().background(Sx.Bg)) {
    TopBar(title = "Cảm biến chống lừa đảo", onBack = ctx::pop)

    ScreenColumn(Modifier.weight(1f)) {
      Card(bg = Sx.SafeSoft) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
          Text("CẢNH BÁO TỰ ĐỘNG", fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp, color = Sx.SafeText)
          Text("Điện thoại sẽ theo dõi để cảnh báo lừa đảo", fontSize = 18.sp,
            fontWeight = FontWeight.Bold, color = Sx.Ink2)
          // Saves the sentinel_sense toggle, then re-reads the status.
          Switch(checked = status.enabled, onCheckedChange = { TwoValueCallback(context, 5, refresh)(it) })
          if (status.running) {
            Text("Cảm biến đang chạy.", fontSize = 13.sp, color = Sx.Ink2)
          }
          if (liveRisk > 0) {
            Text("Mức rủi ro cuộc gọi hiện tại: $liveRisk/100", fontSize = 13.sp,
              fontWeight = FontWeight.SemiBold, color = Sx.L2Text)
          }
          if (isProtected) {
            Text("Ứng dụng này ở chế độ bảo vệ — cảm biến chỉ phục vụ cho tài khoản thành viên gia đình. Dùng điện thoại khác cài tài khoản thành viên để bật.",
              fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = Sx.L2Text)
          }
        }
      }

      // The first step not yet done is the one to act on. Where the device offers no call
      // screening role, step 4 can't be done, so it is passed over and keeps its note open. The
      // role's availability is a fixed trait of the device, so it is asked once, not per recomposition.
      val noScreening = remember(context) { context.getSystemService(RoleManager::class.java)?.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING) != true }
      val done = listOf(status.notifications, status.phoneState, status.contacts,
        status.screening || noScreening, status.usage, status.postNotifications)
      // indexOfFirst returns -1 when every check passes, so no step is active and no action button
      // shows. The enabled preference is not part of this list.
      val current = done.indexOfFirst { !it }

      Step(1, "Đọc thông báo", status.notifications, current == 0,
        "Để nhận ra tin nhắn lừa đảo", "Bật ứng dụng này trong danh sách truy cập thông báo.") {
        SenseAccessButtons(0, context, settingsLauncher)
      }
      // An empty hint suppresses the hint text in Step, leaving only the button.
      // Steps 2 and 3 share one request for both permissions.
      Step(2, "Trạng thái cuộc gọi", status.phoneState, current == 1,
        "Để biết khi nào bạn đang nghe máy", "") {
        SenseCallPrompts(false, true, permLauncher, context, settingsLauncher)
      }
      Step(3, "Danh bạ", status.contacts, current == 2,
        "Để phân biệt số quen và số lạ", "") {
        SenseCallPrompts(false, true, permLauncher, context, settingsLauncher)
      }
      // If RoleManager is unavailable the chain yields null and the tap does nothing; the role
      // request goes through settingsLauncher so its result refreshes the status.
      Step(4, "Sàng lọc cuộc gọi", status.screening, current == 3 || noScreening,
        "Để kiểm tra số gọi đến", "") {
        SenseCallPrompts(true, false, permLauncher, context, settingsLauncher)
      }
      Step(5, "Theo dõi ứng dụng đang mở", status.usage, current == 4,
        "Để nhận ra khi ứng dụng ngân hàng được mở trong cuộc gọi", "Bật ứng dụng này trong mục truy cập dữ liệu sử dụng.") {
        SenseAccessButtons(1, context, settingsLauncher)
      }
      Step(6, "Hiện cảnh báo", status.postNotifications, current == 5,
        "Để cảnh báo hiện ngay trên màn hình", "") {
        // Below API 33 postNotifications is already true, so this step never becomes active there
        // and this request is never offered.
        Button(onClick = RequestSensePermissions(permLauncher, 1)) { Text("Cho phép") }
      }

      // Re-reads the status on demand, outside the resume and launcher-result triggers.
      Button(onClick = onGranted, modifier = Modifier.fillMaxWidth()) { Text("Kiểm tra lại") }

      Text("CHẠY TRÊN MÁY BẠN · CHỈ PHÁT HIỆN DẤU HIỆU", fontSize = 11.sp, fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp, color = Sx.Ink2)
    }
  }
}

/** A nudge to turn Sense on; hidden while the sensor is already running. */
@Composable
fun SenseNudgeCard(onOpen: () -> Unit) {
  // Each card keeps its own status state and resume observer, independent of SenseScreen's.
  if (rememberSenseStatus().first.running) return
  // Radar bubble, "Bật cảm biến chống lừa đảo" with what it watches for, and a chevron.
  Card(bg = Sx.L1Soft, border = Color.Transparent, onClick = onOpen) { ContentBlock(7)() }
}

/**
 * Lets the user paste a message, seeded with initial, and check it asynchronously; the latest
 * result is shown below the button and each result is also prepended to history, newest first.
 */
@Composable
fun AiCheckScreen(ctx: AppCtx, initial: String) {
  val scope = rememberCoroutineScope()
  var text by remember { mutableStateOf(initial) }
  var busy by remember { mutableStateOf(false) }
  var result by remember { mutableStateOf<CheckResult?>(null) }
  var history by remember { mutableStateOf(emptyList<CheckResult>()) }
  val links = remember { mutableStateOf(emptyList<LinkResult>()) }

  Column(Modifier.fillMaxSize().background(Sx.Bg)) {
    TopBar(title = "Kiểm tra tin nhắn", onBack = ctx::pop)

    ScreenColumn(Modifier.weight(1f)) {
      OutlinedTextField(
        value = text,
        onValueChange = { text = it },
        modifier = Modifier.fillMaxWidth(),
        minLines = 4,
        label = { Text("Dán tin nhắn cần kiểm tra") },
        placeholder = MessagePlaceholder,
      )
      Button(
        onClick = {
          busy = true
          scope.launch {
            try {
              val r = ctx.checkMessage(text, links)
              result = r
              history = listOf(r) + history
            } finally {
              busy = false
            }
          }
        },
        enabled = !busy && text.isNotBlank(),
        modifier = Modifier.fillMaxWidth(),
      ) {
        Text(if (busy) "Đang kiểm tra…" else "Kiểm tra")
      }
      result?.let { ResultCard(it) }
      links.value.forEach { LinkResultCard(it) }
    }
  }
}

/**
 * Branches are checked in order, so abstain overrides any risk value; otherwise risk 70 reads as
 * dangerous, 69 down to 40 as suspicious, and 39 as no clear sign. Abstaining hides the score and
 * the advice card, while the explanation and the by and latency chips always show.
 */
@Composable
internal fun ResultCard(r: CheckResult) {
  val (bg, fg, label) = when {
    r.abstain -> Triple(Sx.Sunken, Sx.Ink2, "Chưa đủ căn cứ")
    r.risk >= 70 -> Triple(Sx.L3, Color.White, "NGUY HIỂM — rất giống lừa đảo")
    r.risk >= 40 -> Triple(Sx.L2Soft, Sx.L2Text, "Đáng ngờ — hãy hỏi lại người thân")
    else -> Triple(Sx.SafeSoft, Sx.SafeText, "Chưa thấy dấu hiệu lừa đảo rõ ràng")
  }
  Card(bg = bg, border = Color.Transparent) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
      Text(label, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = fg)
      if (!r.abstain) {
        Text("Mức rủi ro: ${r.risk}/100", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = fg)
      }
    }
  }
  // Stage, what the scammer wants and the tactics found.
  if (!r.abstain) Card { CheckStageContent(r) }
  if (!r.abstain) {
    Card {
      Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("NÊN LÀM GÌ", fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.9.sp,
          color = Sx.Ink2)
        Text("• Đừng gọi lại số lạ, đừng bấm vào liên kết, đừng chuyển tiền.\n" +
          "• Gọi thẳng cho người thân bằng số đã lưu trong máy để hỏi cho chắc.\n" +
          "• Nếu là ngân hàng, gọi số in trên thẻ hoặc mở ứng dụng của ngân hàng.", fontSize = 13.sp,
          color = Sx.Ink2)
      }
    }
  }
  AiExplanation(r.explain)
  Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
    Chip(r.by, mono = false)
    Chip("${r.latencyMs} ms", mono = true)
  }
}

/**
 * The circle's color gives precedence to done, then active, then idle. The subtitle disappears
 * once the step is done, and the hint and content appear only on the active step, so SenseScreen
 * shows at most one step's button.
 */
@Composable
internal fun Step(n: Int, title: String, done: Boolean, active: Boolean, sub: String, hint: String, content: (@Composable () -> Unit)?) {
  Card {
    Row(verticalAlignment = Alignment.Top) {
      // A numbered step circle, ticked when completed.
      Box(Modifier.size(24.dp).clip(RoundedCornerShape(50))
        .background(if (done) Sx.SafeText else if (active) Sx.Ink2 else Sx.Sunken),
        contentAlignment = Alignment.Center) {
        Text(if (done) "✓" else n.toString(), fontSize = 12.sp, fontWeight = FontWeight.Bold,
          color = if (done || active) Color.White else Sx.Ink2)
      }
      Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = Sx.Ink2)
        if (!done) Text(sub, fontSize = 13.sp, color = Sx.Ink2)
      }
    }
    if (active && content != null) {
      Column(Modifier.fillMaxWidth().padding(top = 10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (hint.isNotEmpty()) Text(hint, fontSize = 13.sp, lineHeight = 18.sp, color = Sx.Ink2)
        content()
      }
    }
  }
}
