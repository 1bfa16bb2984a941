/*
 * Small helpers the screens share: time formatting and countdowns, Vietnamese labels for presence
 * and trust, avatar initial and colour, the escalation colour fade, the system reduce-motion
 * setting and the app's ease-out curve.
 */
package vn.talrilio.app.ui.components

import android.provider.Settings
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.PresenceStatus
import vn.talrilio.app.data.TrustState
import vn.talrilio.app.ui.theme.Sx

val EaseOut: Easing = CubicBezierEasing(0.33f, 1f, 0.68f, 1f)

/** "m:ss"; anything below zero shows 0:00. */
fun mmss(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    return "%d:%02d".format(s / 60, s % 60)
}

/** Local "HH:mm" of an ISO timestamp with offset. */
fun hhmm(iso: String): String =
    OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))

/** Whole seconds from [now] (epoch ms) to [iso]; 0 when it is past or missing. */
fun secondsUntil(now: Long, iso: String?): Int {
    if (iso == null) return 0
    return ((OffsetDateTime.parse(iso).toInstant().toEpochMilli() - now) / 1000).toInt().coerceAtLeast(0)
}

/** Epoch ms, refreshed every second. */
@Composable
fun rememberNow(): Long {
    val now by produceState(System.currentTimeMillis()) {
        while (true) {
            delay(1000)
            value = System.currentTimeMillis()
        }
    }
    return now
}

fun presenceVi(p: PresenceStatus): String = when (p) {
    PresenceStatus.online -> "Đang trực tuyến"
    PresenceStatus.offline -> "Ngoại tuyến"
    PresenceStatus.busy -> "Đang bận"
    PresenceStatus.sleeping -> "Đang ngủ"
    PresenceStatus.driving -> "Đang lái xe"
}

fun trustVi(t: TrustState): String = when (t) {
    TrustState.normal -> "Tin cậy"
    TrustState.suspect -> "Đáng ngờ"
    TrustState.quarantined -> "Tạm khóa"
    TrustState.recovered -> "Đã khôi phục"
}

fun initialOf(m: Member): String = m.display_name.trim().take(1).uppercase()

private val AvatarColors = listOf(Sx.Brand, Sx.L2, Sx.Safe, Sx.SimInk, Sx.BrandDeep, Sx.L3)

/** A colour picked from the member id, the same on every device. */
fun avatarColor(m: Member): Color = AvatarColors[Math.floorMod(m.id.hashCode(), AvatarColors.size)]

/** [target] reached through a short fade, so a level change recolours smoothly. */
@Composable
fun escalationColor(target: Color): Color = animateColorAsState(target, tween(500), label = "escalation").value

/** True when the system animator scale is 0 (animations turned off). */
@Composable
fun rememberReduceMotion(): Boolean {
    val resolver = LocalContext.current.contentResolver
    return remember(resolver) { Settings.Global.getFloat(resolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f }
}
