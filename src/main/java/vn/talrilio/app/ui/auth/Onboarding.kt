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

import android.Manifest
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
import androidx.compose.material3.Checkbox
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
    SIcon(Ic.shieldCheck, Sx.Mint, size * 0.58f)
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
        Gap(8f)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Emblem(36.dp)
            Text(step.uppercase(), style = MaterialTheme.typography.labelSmall, color = Sx.Brand,
                letterSpacing = 1.sp)
        }
        Text(title, style = MaterialTheme.typography.headlineLarge, color = Sx.Ink)
        if (body != null) Text(body, style = MaterialTheme.typography.bodyLarge, color = Sx.Ink2)
        Gap(4f)
        content()
        Gap(24f)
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
private suspend fun guard(setErr: (String?) -> Unit, setBusy: (Boolean) -> Unit, block: suspend () -> Unit) {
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
            SIcon(Ic.shieldCheck, Sx.Mint, 44.dp)
        }
        Gap(18f)
        Text(message, style = MaterialTheme.typography.bodyLarge, color = Sx.Ink2)
        Gap(24f)
        Text("Phiên bản 1.7.0", style = MaterialTheme.typography.bodySmall, color = Sx.Ink3)
    }
}

/**
 * The content lambda is empty, so this screen has only text and no action.
 */
@Composable
fun NeedsConfigScreen() = Step(
    step = "Cấu hình",
    title = "App chưa kết nối máy chủ",
    body = "Bản build này thiếu khóa Supabase.",
) {}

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
    var email by remember { mutableStateOf(repo.session.p.getString("email", null) ?: "") }
    var code by remember { mutableStateOf("") }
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
    // sendEmailCode returns. On failure the current phase stays and the error is shown. send and
    // verify share the same loading and err state.
    fun send() = scope.launch {
        guard({ err = it }, { loading = it }) {
            repo.sendEmailCode(email.trim()); sent = true; resendLeft = 30
        }
    }

    // onSignedIn runs inside guard right after verification, so the spinner stays until it
    // returns.
    fun verify() = scope.launch {
        guard({ err = it }, { loading = it }) {
            repo.verifyEmailCode(email.trim(), code.trim())
            onSignedIn()
        }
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

/** Full name + phone. */
@Composable
fun ProfileScreen(repo: AccountRepo, title: String?, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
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
        // "Nguyễn Văn A" is accepted. Name and phone are passed to saveProfile as typed.
        val ok = name.trim().split(" ").size >= 2 && phoneOk
        Field(name, { name = it; err = null }, "Họ và tên đầy đủ",
            capitalization = KeyboardCapitalization.Words, placeholder = "Nguyễn Văn A")
        Field(phone, { phone = it; err = null }, "Số điện thoại",
            keyboardType = KeyboardType.Phone)
        ErrorText(err)
        // A caller-supplied title replaces the default button label. The fields always start
        // empty.
        Busy(busy, title ?: "Tiếp tục", enabled = ok) {
            scope.launch {
                guard({ err = it }, { busy = it }) {
                    repo.saveProfile(name, phone)
                    onDone()
                }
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
    var mode by remember { mutableStateOf("join") } // join | create
    var circle by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    // The field is prefilled with the last space-separated word of the profile's full name, so
    // "Nguyễn Văn A" gives "A". A blank full name gives an empty string.
    var lastName by remember { mutableStateOf(profile.fullName.split(" ").lastOrNull() ?: "") }
    var inviteCode by remember { mutableStateOf("") }
    var band by remember { mutableStateOf("18_34") }
    // Each mode has its own busy flag, so a spinner in one mode is not shown after switching to
    // the other.
    var joinBusy by remember { mutableStateOf(false) }
    var createBusy by remember { mutableStateOf(false) }
    var agreed by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Set only when createCircle succeeds. Once it is non-null, the screen shows the new code
    // instead of the form.
    var createdCode by remember { mutableStateOf<String?>(null) }

    // The return after this block skips the form entirely. onDone is reached only through the
    // "Xong" button, not right after creation.
    createdCode?.let { code ->
        Step(
            step = "Đã tạo gia đình",
            title = "Mã gia đình của bạn",
            body = "Gửi mã này cho người thân. Họ cài SENTINEL, nhập mã — rồi bạn duyệt họ vào nhà."
        ) {
            Box(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp))
                    .background(Sx.Raised).border(1.dp, Sx.Line, RoundedCornerShape(24.dp))
                    .padding(vertical = 22.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(code, style = MaterialTheme.typography.displaySmall.copy(letterSpacing = 4.sp), color = Sx.Ink)
            }
            // The code is copied as plain text labelled "invite_code". The screen gives no
            // confirmation after copying.
            PillButton("Sao chép mã", Modifier.fillMaxWidth(),
                onClick = {
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("invite_code", code))
                })
            PillButton("Xong — vào ứng dụng", Modifier.fillMaxWidth(), onClick = onDone)
        }
        return
    }

    Step(
        step = "Bước 2/3",
        title = "Gia đình của bạn",
        body = "Mỗi gia đình là một mạng lưới riêng. Người nhà thấy cảnh báo của nhau và cùng xác minh.",
    ) {
        // Switching mode clears the error but keeps what was typed. The name, last name and age
        // band fields are shared by both modes.
        Chips(listOf("join" to "Vào bằng mã mời", "create" to "Tạo gia đình mới"), mode) { mode = it; err = null }
        if (mode == "join") {
            Field(inviteCode, { inviteCode = it; err = null }, "Mã mời",
                capitalization = KeyboardCapitalization.Characters)
        } else {
            Field(circle, { circle = it; err = null }, "Tên gia đình",
                capitalization = KeyboardCapitalization.Words, placeholder = "Ví dụ: Gia đình ông Năm")
        }
        Field(name, { name = it; err = null },
            "Tên gọi của bạn trong nhà", placeholder = "Ví dụ: Con Hai")
        Field(lastName, { lastName = it; err = null }, "Họ của bạn",
            placeholder = "Ví dụ: Nguyễn")
        Text("Nhóm tuổi của bạn", style = MaterialTheme.typography.labelMedium,
            color = Sx.Ink2, modifier = Modifier.padding(top = 6.dp))
        Chips(AGE_BANDS, band) { band = it }
        if (mode == "join") {
            ErrorText(err)
            // Joining needs a non-blank invite code and nickname, while the last name may be
            // empty. The values are trimmed before they are sent.
            Busy(joinBusy, "Xin vào", enabled = inviteCode.trim().isNotEmpty() && name.trim().isNotEmpty()) {
                scope.launch {
                    guard({ err = it }, { joinBusy = it }) {
                        repo.joinCircle(inviteCode.trim(), name.trim(), lastName.trim(), band)
                        onDone()
                    }
                }
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Creating a family needs this box ticked, as well as a non-blank family name and
                // nickname.
                Checkbox(agreed, { agreed = it })
                Text("Tôi là người lập gia đình này", color = Sx.Ink2)
            }
            ErrorText(err)
            Busy(createBusy, "Tiếp tục",
                enabled = circle.trim().isNotEmpty() && name.trim().isNotEmpty() && agreed) {
                scope.launch {
                    guard({ err = it }, { createBusy = it }) {
                        // The check above uses trimmed values, but the family name, nickname and
                        // last name are passed here as typed.
                        createdCode = repo.createCircle(circle, name, lastName, band)
                    }
                }
            }
        }
    }
}

// ================================================================== PENDING ----

@Composable
fun PendingScreen(repo: AccountRepo, pending: Gate.Pending, onRefresh: () -> Unit) {
    val scope = rememberCoroutineScope()
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Keyed on Unit, so onRefresh runs once when the screen first appears, not on every
    // recomposition.
    LaunchedEffect(Unit) { onRefresh() }

    Step(
        step = "Bước 3/3",
        title = "Đang chờ người nhà duyệt",
        body = "Bạn đã xin vào \"${pending.circleName}\". " +
            "Hãy gọi cho người nhà để họ mở SENTINEL → tab Gia đình → Duyệt.",
    ) {
        ErrorText(err)
        // onRefresh is not a suspend call, so guard sets and clears busy around a call that
        // returns straight away. Any result reaches this screen only through the caller.
        Busy(busy, "Tôi đã được duyệt — vào ứng dụng") {
            scope.launch { guard({ err = it }, { busy = it }) { onRefresh() } }
        }
        Text("Hủy yêu cầu", color = Sx.Ink3, modifier = Modifier
            .fillMaxWidth().clickable {
                // The cancel link shares busy and err with the button. onRefresh runs only if
                // cancelJoin returns without throwing.
                scope.launch { guard({ err = it }, { busy = it }) { repo.cancelJoin(); onRefresh() } }
            }.padding(8.dp), textAlign = TextAlign.Center)
    }
}

// ================================================================= PIN SETUP ---

@Composable
fun PinSetupScreen(repo: AccountRepo, onDone: () -> Unit) {
    var pin by remember { mutableStateOf("") }
    var pin2 by remember { mutableStateOf("") }
    var hint by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }

    // onDone runs when the permission request returns, whether the user granted or denied it.
    val notifPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onDone() }
    // Remembered so the same digit filter is reused. It keeps digits only and at most six of them,
    // for both PIN fields.
    val digits: (String) -> String = remember { { s: String -> s.filter(Char::isDigit).take(6) } }

    Step(
        step = "Bảo mật",
        title = "Đặt mã PIN",
        body = "Dùng để ký phiếu biểu quyết của gia đình. Chỉ lưu trên máy này.",
    ) {
        OutlinedTextField(value = pin, onValueChange = { pin = digits(it); err = null },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Mã PIN (6 số)") }, visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Next),
            shape = RoundedCornerShape(16.dp))
        OutlinedTextField(value = pin2, onValueChange = { pin2 = digits(it); err = null },
            modifier = Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Nhập lại PIN") }, visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
            shape = RoundedCornerShape(16.dp))
        Field(hint, { hint = it; err = null }, "Gợi ý để nhớ PIN (không bắt buộc)")
        ErrorText(err)
        // The button needs a six-digit first PIN. A shorter or different second entry falls into
        // the mismatch branch.
        PillButton("Tiếp tục", Modifier.fillMaxWidth(), enabled = pin.length == 6, onClick = {
            when {
                pin != pin2 -> err = "Hai lần nhập không khớp."
                else -> {
                    err = null
                    try {
                        // setPin runs directly on the click, and the permission prompt opens only
                        // if it returns. An exception's message is shown instead, and onDone is
                        // never reached.
                        repo.setPin(pin, hint.trim())
                        notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } catch (e: Exception) { err = e.message }
                }
            }
        })
    }
}

// ------------------------------------------------------------------- Widgets

/** Ba từ xác minh của thiết bị. */
@Composable
fun FingerprintCard(words: ArrayList<String>) = Column(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Sx.BrandSoft)
        .padding(20.dp), verticalArrangement = Arrangement.spacedBy(6.dp),
    horizontalAlignment = Alignment.CenterHorizontally) {
    // Any number of words is joined with " · ", even though the instruction text below says three.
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
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Starts from device.requested. remember has no key, so a later device with a different
    // requested value does not reset it.
    var requested by remember { mutableStateOf(device.requested) }

    // Runs whenever requested is or becomes true. A device that was already requested calls onDone
    // at once, and so does a successful requestNewDevice.
    LaunchedEffect(requested) {
        if (requested) onDone()
    }

    Step(
        step = "Điện thoại mới",
        title = "Máy này chưa thuộc gia đình",
        body = "Bạn đã ở trong \"${device.circleName}\" nhưng từ một điện thoại khác " +
            "(hoặc vừa cài lại app).",
    ) {
        if (requested) {
            Text("Đã gửi yêu cầu. Hãy nhờ người nhà duyệt máy này.",
                style = MaterialTheme.typography.bodyMedium, color = Sx.Ink2)
            ErrorText(err)
            // In the requested state, the check button just calls onDone again, without any
            // repository call or busy change.
            Busy(busy, "Kiểm tra lại", onClick = onDone)
        } else {
            ErrorText(err)
            Busy(busy, "Thêm máy này vào gia đình") {
                scope.launch {
                    guard({ err = it }, { busy = it }) {
                        // requested is set only after requestNewDevice returns. The effect above
                        // then hands control to the caller.
                        repo.requestNewDevice(device)
                        requested = true
                    }
                }
            }
        }
    }
}
