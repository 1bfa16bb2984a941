/*
 * On-device helpers: the rule-based fallback of the AI message check, the PII mask applied before
 * any text leaves the device, and the stroke icons (24×24 SVG paths) the UI draws with SIcon.
 */
package vn.talrilio.app.sense

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.text.Normalizer
import java.util.Locale
import vn.talrilio.app.data.Stage
import vn.talrilio.app.data.Tactic

// Cụm từ (không dấu, chữ thường) → chiến thuật / đối tượng giả danh / hành động bị yêu cầu.
private val TACTIC_WORDS = mapOf(
    Tactic.uy_quyen to listOf("cong an", "vien kiem sat", "toa an", "co quan dieu tra"),
    Tactic.khan_cap to listOf("khan cap", "ngay lap tuc", "ngay bay gio", "gap rut"),
    Tactic.giu_bi_mat to listOf("bi mat", "khong duoc noi", "dung noi voi ai"),
    Tactic.de_doa to listOf("bat giam", "khoi to", "phong toa", "truy na", "bi khoa"),
    Tactic.du_loi to listOf("trung thuong", "qua tang", "hoan tien", "loi nhuan"),
    Tactic.gia_danh_nguoi_than to listOf("me oi", "bo oi", "tai nan", "cap cuu"),
    Tactic.chuyen_kenh to listOf("ket ban zalo", "nhan tin qua", "telegram"),
    Tactic.tao_long_tin to listOf("xac minh", "ho tro ban", "bao mat tai khoan"),
)
private val IMPERSONATING_WORDS = linkedMapOf(
    "cong_an" to listOf("cong an"),
    "vien_kiem_sat" to listOf("vien kiem sat"),
    "ngan_hang" to listOf("ngan hang"),
    "nha_mang" to listOf("nha mang", "viettel", "vinaphone", "mobifone"),
    "dien_luc" to listOf("dien luc", "tien dien"),
    "buu_dien" to listOf("buu dien", "buu pham"),
    "nguoi_than" to listOf("me oi", "bo oi"),
    "nhan_vien_ho_tro" to listOf("nhan vien ho tro", "cskh"),
)
private val ACTION_WORDS = linkedMapOf(
    "chuyen_tien" to listOf("chuyen tien", "chuyen khoan", "stk", "so tai khoan"),
    "doc_otp" to listOf("otp", "ma xac thuc"),
    "cai_ung_dung_la" to listOf("cai dat", "cai ung dung", "tai app", "apk"),
    "cung_cap_mat_khau" to listOf("mat khau"),
    "chia_se_man_hinh" to listOf("chia se man hinh"),
    "bam_link" to listOf("http", "bam vao link", "nhan vao link"),
    "nap_the" to listOf("nap the", "the cao"),
)

/** Lower-case, accent-free words separated by single spaces, padded with a space at each end. */
private fun fold(text: String): String {
    val t = Normalizer.normalize(text, Normalizer.Form.NFC).lowercase(Locale.ROOT)
    val plain = Normalizer.normalize(t, Normalizer.Form.NFD).replace(Tier1Model.MARKS, "").replace("đ", "d")
    return " " + plain.replace(Tier1Model.NON_WORD, " ").trim() + " "
}

/** Bộ luật trên máy, dùng khi máy chủ không phân tích được. */
fun heuristicAnalysis(text: String): LocalAnalysis {
    val t = fold(text)
    fun hit(words: List<String>) = words.any { " $it " in t }
    val tactics = TACTIC_WORDS.filterValues(::hit).keys.toList()
    val impersonating = IMPERSONATING_WORDS.entries.firstOrNull { hit(it.value) }?.key ?: "none"
    val action = ACTION_WORDS.entries.firstOrNull { hit(it.value) }?.key ?: "none"
    val stage = when {
        action != "none" && (tactics.isNotEmpty() || impersonating != "none") -> Stage.S4
        tactics.size >= 2 -> Stage.S3
        tactics.isNotEmpty() -> Stage.S2
        impersonating != "none" || action != "none" -> Stage.S1
        else -> Stage.S0
    }
    return LocalAnalysis(stage, tactics, impersonating, action, text.isBlank())
}

private val PII = listOf(
    Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"),
    Regex("\\+?\\d(?:[ .-]?\\d){3,}"),
)

/** Che e-mail và mọi dãy từ 4 chữ số (số tài khoản, OTP, số điện thoại) bằng "••••". */
fun redactPii(text: String): String = PII.fold(text) { t, r -> r.replace(t, "••••") }

/** A 24×24 outline icon drawn from SVG path strings with round caps and joins. */
fun icon(name: String, paths: Array<String>, strokeWidth: Float): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
        for (d in paths) addPath(
            addPathNodes(d), stroke = SolidColor(Color.Black), strokeLineWidth = strokeWidth,
            strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
        )
    }.build()

/** A circle as an SVG path: two half arcs. */
fun circle(cx: Float, cy: Float, r: Float): String = "M${cx - r} ${cy}a$r $r 0 1 0 ${2 * r} 0a$r $r 0 1 0 ${-2 * r} 0"

@Composable
fun SIcon(icon: ImageVector, color: Color, size: Dp, modifier: Modifier = Modifier) =
    Icon(icon, contentDescription = null, modifier = modifier.size(size), tint = color)
