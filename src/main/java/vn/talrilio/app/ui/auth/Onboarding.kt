/*
 * Builds the Compose screens for getting a device into the app: sign-in with an emailed six-digit
 * code, profile entry, joining or creating a family, waiting for approval, setting a PIN and
 * adding a new phone to an existing family. Every screen is framed by Step and built from the
 * shared Field, ErrorText and Busy helpers. Each screen keeps its own remembered state and calls
 * AccountRepo through guard, which clears the error, shows a spinner in place of the button and
 * turns a thrown exception into text. After a successful call, control goes back to the caller
 * through a callback such as onDone, onSignedIn or onRefresh.
 */
package vn.talrilio.app.ui.auth

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.ProfileInfo
import vn.talrilio.app.net.ApiError
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.components.Gap
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.theme.Sx

/**
 * Each pair is a key and its label. Chips shows the label and hands back the key, and that key is
 * sent to joinCircle or createCircle as the band. FamilyScreen's default "18_34" must match one of
 * these keys, or no chip starts highlighted.
 */
val AGE_BANDS = listOf(
    "under_18" to "Dưới 18",
    "18_34" to "18–34",
    "35_54" to "35–54",
    "55_plus" to "55 trở lên",
)

/** Emblem chip used on every step. */
@Composable
fun Emblem(size: Dp) = Box(
    Modifier.size(size).clip(RoundedCornerShape(size / 3.2f)).background(Sx.Night),
    contentAlignment = Alignment.Center) {
    // The corner radius is size / 3.2 and the icon is 0.58 of the size. For the 36.dp chip in
    // Step, that gives an 11.25dp radius and a 20.88dp icon.
    SIcon(Ic.ShieldCheck, Sx.Mint, size * 0.58f)
}

/**
 * The modifier order matters. Safe-drawing insets and IME padding are applied before
 * verticalScroll, so the whole step can scroll above the keyboard. The inner padding sits inside
 * the scrollable area.
 */
@Composable
fun Step(step: String, title: String, body: String?, content: @Composable ColumnScope.() -> Unit) =
    Column(Modifier.fillMaxSize().background(Sx.Bg)
        .windowInsetsPadding(WindowInsets.safeDrawing).imePadding()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 22.dp, vertical = 18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Gap(8)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Emblem(36.dp)
            Text(step.uppercase(), style = MaterialTheme.typography.labelSmall, color = Sx.Brand,
                letterSpacing = 1.sp)
        }
        Text(title, style = MaterialTheme.typography.headlineLarge, color = Sx.Ink)
        if (body != null) Text(body, style = MaterialTheme.typography.bodyLarge, color = Sx.Ink2)
        Gap(4)
        content()
        Gap(24)
    }

/**
 * The placeholder slot is filled only when a placeholder is given. The password flag only masks
 * what is shown and does not change the keyboard type.
 */
@Composable
fun Field(
    value: String, onValue: (String) -> Unit, label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    password: Boolean = false, placeholder: String? = null,
) = OutlinedTextField(
    value = value, onValueChange = onValue, modifier = Modifier.fillMaxWidth(), singleLine = true,
    label = { Text(label) }, placeholder = placeholder?.let { { Text(it) } },
    visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
    keyboardOptions = KeyboardOptions(capitalization = capitalization, keyboardType = keyboardType),
    textStyle = MaterialTheme.typography.titleMedium,
    shape = RoundedCornerShape(16.dp),
)

/**
 * Nothing is drawn when msg is null, so screens hide an error just by setting their err state back
 * to null.
 */
@Composable
fun ErrorText(msg: String?) {
    if (msg != null) Text(msg, color = Sx.L3, style = MaterialTheme.typography.bodyMedium)
}

/**
 * While loading, the button is replaced by a spinner, so a second tap cannot start another call.
 * The enabled flag only applies when the button is shown.
 */
@Composable
fun Busy(loading: Boolean, label: String, enabled: Boolean = true, onClick: () -> Unit) {
    if (loading) Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Sx.Brand)
    } else PillButton(label, Modifier.fillMaxWidth(), onClick = onClick, enabled = enabled)
}

/** Clears the error, marks busy while [block] runs and turns failures into a message. */
internal suspend fun guard(setErr: (String?) -> Unit, setBusy: (Boolean) -> Unit, block: suspend () -> Unit) {
    // The old message is cleared before the call, so a retry never shows the previous error next
    // to the spinner.
    setErr(null)
    setBusy(true)
    try {
        // Any callback run inside block (for example onDone or onSignedIn) is also covered. If it
        // throws, that becomes an error message on the current screen.
        block()
    } catch (e: ApiError) {
        // ApiError is caught before the general Exception, so its messageVi is shown as is,
        // without the generic prefix.
        setErr(e.messageVi)
    } catch (e: Exception) {
        setErr("Có lỗi: " + e.message)
    } finally {
        // Busy is reset in finally, so the spinner goes away after success and after every failure
        // handled above.
        setBusy(false)
    }
}

/** The text guard would show for this failure. */
internal fun Throwable.network(): String = (this as? ApiError)?.messageVi ?: ("Có lỗi: " + message)

// ================================================================ STATUS SCREENS

@Composable
fun LoadingScreen(message: String = "Đang kết nối gia đình…") {
    // The angle goes from 0 to 360 every 2400 ms with linear easing, so the 90° arc turns at a
    // steady 150° per second.
    val angle by rememberInfiniteTransition("load").animateFloat(
        0f, 360f, infiniteRepeatable(tween(2400, easing = LinearEasing)), label = "s")
    Column(Modifier.fillMaxSize().background(Sx.Bg), verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(120.dp).clip(CircleShape).background(Sx.Night), contentAlignment = Alignment.Center) {
            Canvas(Modifier.size(120.dp)) {
                // The Canvas comes before the icon inside the clipped 120dp circle, so the arc is
                // drawn behind the shield icon.
                drawArc(Sx.Mint, startAngle = angle, sweepAngle = 90f, useCenter = false,
                    style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round))
            }
            SIcon(Ic.ShieldCheck, Sx.Mint, 44.dp)
        }
        Gap(18)
        Text(message, style = MaterialTheme.typography.bodyLarge, color = Sx.Ink2)
        Gap(24)
        Text("Phiên bản 1.7.0", style = MaterialTheme.typography.bodySmall, color = Sx.Ink3)
    }
}

/**
 * Text only, no action: the content is the developer hint of ContentBlock(0).
 */
@Composable
fun NeedsConfigScreen() = Step(
    step = "Cấu hình",
    title = "App chưa kết nối máy chủ",
    body = "Bản build này thiếu khóa Supabase.",
    content = OnboardingHints.missingAnonKeyHint,
)

/**
 * The caller supplies both actions. This screen only offers retrying and signing out as a
 * secondary text link.
 */
@Composable
fun ErrorScreen(message: String, onRetry: () -> Unit, onSignOut: () -> Unit) = Step(
    step = "Có lỗi",
    title = "Chưa kết nối được",
    body = message,
) {
    PillButton("Thử lại", Modifier.fillMaxWidth(), onClick = onRetry)
    Text("Đăng xuất", color = Sx.Ink3, modifier = Modifier
        .fillMaxWidth().clickable(onClick = onSignOut).padding(8.dp), textAlign = TextAlign.Center)
}

// ====================================================================== SIGN IN

@Composable
fun SignInScreen(repo: AccountRepo, onSignedIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The field is prefilled from the "email" string read through repo.session.p, and is empty
    // when none is stored.
    val emailState = remember { mutableStateOf(repo.session.p.getString("email", null) ?: "") }
    var email by emailState
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    var sent by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Seconds left before the code can be sent again. Zero means resending is allowed.
    var resendLeft by remember { mutableIntStateOf(0) }

    // The effect is keyed on resendLeft, so each decrement restarts it. That chains one-second
    // ticks, for example 30 → 29 → … → 0 over about 30 seconds, and it stops at zero or when the
    // screen leaves composition.
    LaunchedEffect(resendLeft) {
        if (resendLeft > 0) { delay(1000); resendLeft -= 1 }
    }

    val emailOk = Regex("""^[^@\s]+@[^@\s]+\.[^@\s]+$""").matches(email.trim())

    // The screen switches to the code phase and the 30-second countdown starts only if
    // sendEmailOtp returns. On failure the current phase stays and the error is shown. send and
    // verify share the same loading and err state.
    fun send() = scope.launch {
        guard({ err = it }, { loading = it }) {
            repo.api.sendEmailOtp(email.trim()); sent = true; resendLeft = 30
        }
    }

    // onSignedIn runs inside guard right after verification, so the spinner stays until it
    // returns.
    fun verify() = scope.launch {
        guard({ err = it }, { loading = it }) { signInStep(repo, onSignedIn, emailState, codeState, 0) }
    }

    Step(
        step = "SENTINEL · Cả nhà cùng canh",
        title = if (!sent) "Đăng nhập bằng Gmail" else "Nhập mã trong email",
        body = if (!sent) "Không cần mật khẩu. Chúng tôi gửi một mã 6 số tới hộp thư của bạn."
        else "Mã 6 số đã gửi tới ${email.trim()}. Kiểm tra cả mục Thư rác/Quảng cáo.",
    ) {
        // The sent flag picks the phase: the email form first, then the code form with its resend
        // and change-email links.
        if (!sent) {
            Field(email, { email = it; err = null }, "Gmail của bạn",
                keyboardType = KeyboardType.Email)
            ErrorText(err)
            Busy(loading, "Gửi mã", enabled = emailOk, onClick = { send() })
        } else {
            // Input is reduced to digits and cut to six, so pasting "12a34567" leaves "123456".
            // The keyboard Done action checks the same six-digit rule as the button.
            OutlinedTextField(value = code, onValueChange = { code = it.filter(Char::isDigit).take(6); err = null },
                modifier = Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("Mã 6 số") }, placeholder = { Text("— — — — — —") },
                textStyle = MaterialTheme.typography.headlineMedium.copy(textAlign = TextAlign.Center, letterSpacing = 8.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { if (code.length == 6) verify() }),
                shape = RoundedCornerShape(16.dp))
            ErrorText(err)
            Busy(loading, "Đăng nhập", enabled = code.length == 6, onClick = { verify() })
            // The link is disabled while the countdown runs. Tapping it afterwards calls send,
            // which restarts the countdown at 30.
            Text(
                if (resendLeft > 0) "Gửi lại sau ${resendLeft}s"
                else "Không nhận được mã? Gửi lại",
                color = if (resendLeft > 0) Sx.Ink3 else Sx.Brand,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.fillMaxWidth().clickable(enabled = resendLeft == 0, role = Role.Button) { send() }
                    .padding(8.dp),
                textAlign = TextAlign.Center,
            )
            // Going back clears the code and error but not resendLeft, so a running countdown
            // keeps going.
            Text("Đổi email", color = Sx.Ink3, modifier = Modifier
                .fillMaxWidth().clickable { sent = false; code = ""; err = null }.padding(8.dp), textAlign = TextAlign.Center)
        }
    }
}

// ==================================================================== PROFILE

/** Full name + phone; [email] is the signed-in address, shown above the fields. */
@Composable
fun ProfileScreen(repo: AccountRepo, email: String?, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // An optional "+" is followed by 8 to 20 digits, spaces, dots or hyphens. "+84 912 345 678"
    // passes, with 14 characters after the plus.
    val phoneOk = Regex("""^\+?[0-9 .-]{8,20}$""").matches(phone.trim())

    Step(
        step = "Bước 1/3",
        title = "Thông tin của bạn",
        body = "Người nhà sẽ thấy tên và số điện thoại này để gọi cho bạn khi có chuyện.",
    ) {
        // The trimmed name must split into at least two parts on a space, so "An" is rejected and
        // "Nguyễn Văn A" is accepted. signInStep trims name and phone before the upsert.
        val ok = name.trim().split(" ").size >= 2 && phoneOk
        if (email != null) Text(email, style = MaterialTheme.typography.bodyMedium, color = Sx.Ink3)
        Field(name, { name = it; err = null }, "Họ và tên đầy đủ",
            capitalization = KeyboardCapitalization.Words, placeholder = "Nguyễn Văn A")
        Field(phone, { phone = it; err = null }, "Số điện thoại",
            keyboardType = KeyboardType.Phone)
        ErrorText(err)
        // The fields always start empty.
        Busy(busy, "Tiếp tục", enabled = ok) {
            scope.launch {
                guard({ err = it }, { busy = it }) { signInStep(repo, onDone, nameState, phoneState, 1) }
            }
        }
    }
}

// ============================================================== FAMILY (fork)

@Composable
fun FamilyScreen(repo: AccountRepo, profile: ProfileInfo, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Holds "join" or "create" and decides which fields and which action are shown.
    val mode = remember { mutableStateOf("join") } // join | create
    val circle = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val role = remember { mutableStateOf("") }
    val inviteCode = remember { mutableStateOf("") }
    val band = remember { mutableStateOf("18_34") }
    val protect = remember { mutableStateOf(false) }
    val agreed = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    // Set only when createFamily succeeds. Once it is non-empty, the screen shows the new code
    // instead of the form.
    val createdCode = remember { mutableStateOf("") }

    // The return after this block skips the form entirely. onDone is reached only through the
    // "Vào ứng dụng" button, not right after creation.
    createdCode.value.takeIf { it.isNotEmpty() }?.let { code ->
        Step(
            step = "Đã tạo gia đình",
            title = "Mã gia đình của bạn",
            body = "Gửi mã này cho người thân. Họ cài SENTINEL, nhập mã — rồi bạn duyệt họ vào nhà."
        ) {
            ContentBlock(ctx, code, onDone, 0)(this)
            // The code is copied as plain text labelled "invite_code". The screen gives no
            // confirmation after copying.
            PillButton("Sao chép mã", Modifier.fillMaxWidth(), containerColor = Sx.Sunken, contentColor = Sx.Ink,
                onClick = {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("invite_code", code))
                })
        }
        return
    }

    Step(
        step = "Bước 2/3",
        title = "Gia đình của bạn",
        body = "Mỗi gia đình là một mạng lưới riêng. Người nhà thấy cảnh báo của nhau và cùng xác minh.",
    ) {
        OnboardingFormContent(scope, repo, onDone, mode, err, inviteCode, circle, name, role, band, protect,
            agreed, busy, createdCode)
    }
}

// ================================================================== PENDING ----

@Composable
fun PendingScreen(repo: AccountRepo, pending: Gate.Pending, onRefresh: () -> Unit) {
    val scope = rememberCoroutineScope()
    val err = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Keyed on Unit, so onRefresh runs once when the screen first appears, not on every
    // recomposition.
    LaunchedEffect(Unit) { onRefresh() }

    Step(
        step = "Bước 3/3",
        title = "Đang chờ người nhà duyệt",
        body = "Bạn đã xin vào \"${pending.circleName}\". " +
            "Hãy gọi cho người nhà để họ mở SENTINEL → tab Gia đình → Duyệt.",
    ) {
        // Fingerprint card, recheck and cancel (leaves the circle, then rechecks).
        ScreenBody(pending, onRefresh, scope, repo, err, busy, 0)(this)
    }
}

// ================================================================= PIN SETUP ---

@Composable
fun PinSetupScreen(repo: AccountRepo, onDone: () -> Unit) {
    val pin = remember { mutableStateOf("") }
    val pin2 = remember { mutableStateOf("") }
    val duress = remember { mutableStateOf("") }
    val err = remember { mutableStateOf("") }
    // PinSetupContent calls onDone itself right after launching the request, so the
    // permission result needs no handling here.
    val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}

    Step(
        step = "Bảo mật",
        title = "Đặt mã PIN",
        body = "Dùng để ký phiếu biểu quyết của gia đình. Chỉ lưu trên máy này.",
    ) {
        // 4-digit PIN, its confirmation and the duress code, saved by repo.setupAccount.
        PinSetupContent(repo, notifPermission, onDone, pin, { err.value = "" }, pin2, duress, err)(this)
    }
}

// ------------------------------------------------------------------- Widgets

/** Ba từ xác minh của thiết bị. */
@Composable
fun FingerprintCard(words: List<String>) = Column(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Sx.BrandSoft)
        .padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
    horizontalAlignment = Alignment.CenterHorizontally) {
    // The words are joined with " · "; deviceFingerprint gives the three that the text below names.
    Text("MÃ THIẾT BỊ CỦA BẠN", style = MaterialTheme.typography.labelSmall, color = Sx.BrandDeep)
    Text(words.joinToString(" · "), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold,
        textAlign = TextAlign.Center, color = Sx.BrandDeep)
    Text("Đọc 3 từ này cho người duyệt. Họ phải thấy ĐÚNG 3 từ này trên máy của họ.",
        style = MaterialTheme.typography.bodySmall, color = Sx.Ink2, textAlign = TextAlign.Center)
}

/**
 * Every option gets equal width. The highlighted chip is the one whose key equals value, and if no
 * key matches, none is highlighted. onChange receives the key, never the label.
 */
@Composable
fun Chips(options: List<Pair<String, String>>, value: String, onChange: (String) -> Unit) =
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        options.forEach { (key, label) ->
            val active = key == value
            Box(Modifier.weight(1f).clip(RoundedCornerShape(14.dp))
                .background(if (active) Sx.Brand else Sx.Raised)
                .border(1.dp, if (active) Sx.Brand else Sx.Line, RoundedCornerShape(14.dp))
                .clickable(role = Role.RadioButton) { onChange(key) }.padding(vertical = 12.dp),
                contentAlignment = Alignment.Center) {
                Text(label, color = if (active) Color.White else Sx.Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }

// ================================================================ NEW DEVICE ---

@Composable
fun NewDeviceScreen(repo: AccountRepo, device: Gate.NewDevice, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val err = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Starts from device.requested. remember has no key, so a later device with a different
    // requested value does not reset it.
    val requested = remember { mutableStateOf(device.requested) }

    Step(
        step = "Điện thoại mới",
        title = "Máy này chưa thuộc gia đình",
        body = "Bạn đã ở trong \"${device.circleName}\" nhưng từ một điện thoại khác " +
            "(hoặc vừa cài lại app).",
    ) {
        // Ask the family to vote, make a link code for another device, or recover alone by e-mail.
        NewDeviceContent(err, requested, busy, onDone, scope, repo, device)(this)
    }
}
