/*
 * Builds the app's visual theme: six stage colors, the Be Vietnam Pro font family, and
 * SentinelTheme, which provides LocalScale and then Material 3 colors, typography and shapes. When
 * largeText is set, font sizes and line heights are multiplied by 1.15, and the same factor is
 * exposed through LocalScale, but letter spacing stays fixed. levelSoft and levelText map an
 * optional AlertLevel to a matching pair of background and text colors, and null stands for the
 * safe state.
 */
package vn.talrilio.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import vn.talrilio.app.R
import vn.talrilio.app.data.AlertLevel

/** Sáu màu theo giai đoạn. */
val StageColors = listOf(
    Color(0xFF14805A), // xanh lá
    Color(0xFFC99A00), // vàng hổ phách
    Color(0xFFD0701E), // cam
    Color(0xFFC2452A), // đỏ cam
    Color(0xFFB01F2D), // đỏ
    Color(0xFF6E1019), // đỏ sẫm
)

/** Be Vietnam Pro — font chính. */
val BeVietnamPro = FontFamily(
    Font(R.font.be_vietnam_pro_regular, FontWeight.Normal),
    Font(R.font.be_vietnam_pro_medium, FontWeight.Medium),
    Font(R.font.be_vietnam_pro_semibold, FontWeight.SemiBold),
    Font(R.font.be_vietnam_pro_bold, FontWeight.Bold),
    Font(R.font.be_vietnam_pro_extrabold, FontWeight.ExtraBold),
)

/** Font đơn cách của hệ thống (FontFamily.Monospace). */
val Mono = FontFamily.Monospace

/**
 * Readers outside any SentinelTheme get Scale(1f). Because the local is static, a new value
 * recomposes the whole provided subtree instead of tracking individual reads.
 */
val LocalScale = staticCompositionLocalOf { Scale(1f) }

@Composable
fun SentinelTheme(largeText: Boolean, content: @Composable () -> Unit) {
    // Khi bật: chữ và LocalScale phóng to 15%.
    val factor = if (largeText) 1.15f else 1f
    CompositionLocalProvider(LocalScale provides Scale(factor)) {
    // Example for bodySmall (13, 1.45) with factor 1.15: fontSize is 14.95sp and lineHeight is 13
    // × 1.15 × 1.45 = 21.6775sp. With factor 1 these are 13sp and 18.85sp.
    fun ts(size: Int, weight: FontWeight, lineHeight: Float, letterSpacing: Float) = TextStyle(
        fontFamily = BeVietnamPro,
        fontWeight = weight,
        fontSize = (size * factor).sp,
        lineHeight = (size * factor * lineHeight).sp,
        letterSpacing = letterSpacing.sp,
    )
    // Any color role not listed here keeps the lightColorScheme default.
    val scheme = lightColorScheme(
        primary = Sx.Brand,
        onPrimary = Color.White,
        primaryContainer = Sx.BrandSoft,
        onPrimaryContainer = Sx.BrandDeep,
        secondary = Sx.BrandDeep,
        background = Sx.Bg,
        onBackground = Sx.Ink,
        surface = Sx.Raised,
        onSurface = Sx.Ink,
        surfaceVariant = Sx.Sunken,
        onSurfaceVariant = Sx.Ink2,
        error = Sx.L3,
        onError = Color.White,
        outline = Sx.LineStrong,
        outlineVariant = Sx.Line,
    )
    val typography = Typography(
        // Mọi style dùng Be Vietnam Pro.
        displayLarge = ts(36, FontWeight.ExtraBold, 1.1f, -0.8f),
        displayMedium = ts(30, FontWeight.ExtraBold, 1.15f, -0.5f),
        headlineLarge = ts(28, FontWeight.ExtraBold, 1.15f, -0.5f),
        headlineMedium = ts(22, FontWeight.ExtraBold, 1.25f, -0.2f),
        titleLarge = ts(19, FontWeight.Bold, 1.3f, 0f),
        titleMedium = ts(16, FontWeight.Bold, 1.35f, 0f),
        titleSmall = ts(14, FontWeight.Bold, 1.3f, 0f),
        bodyLarge = ts(17, FontWeight.Normal, 1.45f, 0f),
        bodyMedium = ts(15, FontWeight.Normal, 1.5f, 0f),
        bodySmall = ts(13, FontWeight.Normal, 1.45f, 0f),
        labelLarge = ts(16, FontWeight.Bold, 1.2f, 0f),
        labelMedium = ts(13, FontWeight.SemiBold, 1.2f, 0f),
        labelSmall = ts(12, FontWeight.ExtraBold, 1.2f, 0.6f),
    )
    val shapes = Shapes(
        small = RoundedCornerShape(10.dp),
        medium = RoundedCornerShape(16.dp),
        large = RoundedCornerShape(22.dp),
        extraLarge = RoundedCornerShape(32.dp),
    )
    // MaterialTheme runs inside the provider, so content can read both LocalScale and the scaled
    // typography.
    MaterialTheme(colorScheme = scheme, typography = typography, shapes = shapes, content = content)
    } // CompositionLocalProvider (LocalScale)
}

/** Null → màu an toàn (SafeSoft). */
fun levelSoft(level: AlertLevel?) = when (level) {
    // The when is used as an expression, so it must stay exhaustive, and a new AlertLevel entry
    // will not compile until it gets a branch here.
    AlertLevel.L1 -> Sx.L1Soft
    AlertLevel.L2 -> Sx.L2Soft
    AlertLevel.L3 -> Sx.L3Soft
    null -> Sx.SafeSoft
}

/**
 * Each branch uses the same level as levelSoft, so text colors line up with the matching soft
 * backgrounds.
 */
fun levelText(level: AlertLevel?) = when (level) {
    AlertLevel.L1 -> Sx.L1Text
    AlertLevel.L2 -> Sx.L2Text
    AlertLevel.L3 -> Sx.L3Text
    null -> Sx.SafeText
}
