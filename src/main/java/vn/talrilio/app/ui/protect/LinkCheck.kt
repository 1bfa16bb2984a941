/*
 * Lets the user paste a link and an optional shown text, sends both to the "link-analyze" API
 * call, and renders the returned verdict. The screen holds the inputs, a busy flag and the last
 * LinkResult in remembered state. Pressing the button runs analyzeLink in a coroutine, which
 * always returns a LinkResult: on an ApiError it builds an "analysis_incomplete" result instead.
 * LinkResultCard then picks colours from the status and marks each non-ASCII character of the
 * Unicode host. extractUrls is a separate helper that pulls distinct link candidates out of free
 * text.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import vn.talrilio.app.net.ApiError
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.DisplayTextLabel
import vn.talrilio.app.ui.UrlPlaceholder
import vn.talrilio.app.ui.auth.ContentBlock
import vn.talrilio.app.ui.components.Card
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.components.TopBar
import vn.talrilio.app.ui.family.ScreenColumn
import vn.talrilio.app.ui.theme.Sx

/**
 * Link checker screen: analyses a pasted link, optionally together with the text that was shown for it.
 */
@Composable
fun LinkCheckScreen(ctx: AppCtx, initialUrl: String) {
    val scope = rememberCoroutineScope()
    // Seeded once from initialUrl; because of remember, a later change to initialUrl does not
    // replace what is in the field.
    var text by remember { mutableStateOf(initialUrl) }
    var display by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<LinkResult?>(null) }

    Column(Modifier.fillMaxSize().background(Sx.Bg)) {
        TopBar("Kiểm tra link", onBack = ctx::pop)
        ScreenColumn(Modifier.weight(1f)) {
            Text("Dán đường link nhận được", style = MaterialTheme.typography.headlineMedium)
            Text("SENTINEL chỉ đọc chữ của địa chỉ — không mở trang, không lưu đường link.",
                color = Sx.Ink3, style = MaterialTheme.typography.bodyMedium)
            // Editing either field clears the result, so a verdict is never shown next to input it
            // was not computed for.
            OutlinedTextField(value = text, onValueChange = { text = it; result = null }, modifier = Modifier.fillMaxWidth(),
                placeholder = UrlPlaceholder, singleLine = true)
            OutlinedTextField(value = display, onValueChange = { display = it; result = null }, modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = DisplayTextLabel)
            // The button is disabled while busy or while the link field is blank, so a second
            // request cannot start until the first coroutine finishes.
            PillButton(if (busy) "Đang phân tích…" else "Phân tích",
                onClick = {
                    busy = true
                    scope.launch {
                        // A blank display field becomes null, so analyzeLink sends no display_text
                        // at all rather than an empty one.
                        result = analyzeLink(ctx, text, display.ifBlank { null })
                        busy = false
                    }
                },
                enabled = !busy && text.isNotBlank(),
                icon = Ic.ShieldCheck, modifier = Modifier.fillMaxWidth())
            result?.let { LinkResultCard(it) }
            // "Vì sao cần kiểm tra?": look-alike letters from another alphabet.
            Card { ContentBlock(5)() }
        }
    }
}

@Composable
fun LinkResultCard(r: LinkResult) {
    // Only "detected" and "not_observed" get their own styling; any other status, including the
    // "analysis_incomplete" fallback, falls to the last branch.
    val (bg, fg, verdict) = when (r.status) {
        "detected" -> Triple(Sx.L3, Color.White, "Phát hiện dấu hiệu giả mạo")
        "not_observed" -> Triple(Sx.Sunken, Sx.Ink2,
            "Chưa thấy dấu hiệu — không có nghĩa là an toàn")
        else -> Triple(Sx.L1Soft, Sx.L1Text, "Chưa phân tích được")
    }
    Card(bg = bg, border = Color.Transparent) {
        Text(verdict, color = fg, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // Unicode host, with non-ASCII letters (the lookalike tricks) flagged with codepoints.
        val unicodeHost = buildAnnotatedString {
            // The host is walked one Char at a time, so a character outside the Basic Multilingual
            // Plane shows up as two surrogate halves, each with its own tag.
            for (ch in r.hostUnicode) {
                if (ch.code > 127) {
                    withStyle(SpanStyle(color = Color(0xFF7A1F1F), fontWeight = FontWeight.Bold,
                        background = Color(0xFFFFE08A))) {
                        // For example, a Cyrillic "а" (code 1072, which is 0x430) is shown as
                        // "а[U+0430]", while ASCII letters pass through unmarked.
                        append(ch); append("[U+%04X]".format(ch.code))
                    }
                } else append(ch)
            }
        }
        Text(unicodeHost, color = fg, fontSize = 15.sp, fontFamily = FontFamily.Monospace)
        // The machine-readable form is shown only when it differs from the Unicode host, which is
        // the case for a host that was converted to an ASCII form.
        if (r.hostAscii != r.hostUnicode) {
            Text("Máy đọc là: ${r.hostAscii}", color = fg.copy(alpha = 0.85f),
                fontSize = 12.sp, fontFamily = FontFamily.Monospace)
        }
        r.officialFor?.let { Text("Địa chỉ chính thức của: $it", color = fg, style = MaterialTheme.typography.bodyMedium) }
        r.lookalikeOf?.let { Text("Nghi giả mạo: $it", color = fg, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium) }
        // Rule codes missing from RULE_VI are shown as the raw code.
        r.rules.forEach { rule -> Text("• ${RULE_VI[rule] ?: rule}", color = fg, style = MaterialTheme.typography.bodyMedium) }
        Text(r.note, color = fg.copy(alpha = 0.8f), fontSize = 12.sp)
    }
}

data class LinkResult(
    val url: String, val status: String, val rules: List<String>,
    val hostUnicode: String, val hostAscii: String,
    val officialFor: String?, val lookalikeOf: String?,
    val signals: List<String>, val note: String,
)

/**
 * Maps the rule codes from "triggered_rules" to Vietnamese explanations for the card.
 */
val RULE_VI = mapOf(
    "mixed_script" to "Tên miền trộn hai bảng chữ cái (chữ Nga lẫn chữ Latin) — người thường không gõ như vậy",
    "brand_lookalike" to "Tên miền trông giống một thương hiệu nhưng không phải địa chỉ chính thức",
    "display_href_mismatch" to "Chữ hiển thị một địa chỉ, nhưng bấm vào sẽ tới địa chỉ khác",
    "heuristic_b3" to "Nhiều đặc điểm đáng ngờ của địa chỉ cộng lại vượt ngưỡng",
)

suspend fun analyzeLink(ctx: AppCtx, url: String, display: String?): LinkResult {
    try {
        // Sends at most 2048 characters of the link and 500 of the display text, but the returned
        // LinkResult keeps the full url that was passed in.
        val body = JSONObject().put("url", url.take(2048))
        if (!display.isNullOrBlank()) body.put("display_text", display.take(500))
        val r = ctx.account.api.call("link-analyze", body) as JSONObject
        val rules = r.getJSONArray("triggered_rules").let { a -> List(a.length()) { a.getString(it) } }
        val signals = r.getJSONArray("signals").let { a -> List(a.length()) { a.getJSONObject(it).getString("reason_vi") } }
        // Each optional field is read only when it is present and not JSON null, because optString
        // on a JSON null yields the text "null" rather than a missing value.
        return LinkResult(
            url, r.getString("status"), rules, r.getString("host_unicode"), r.getString("host_ascii"),
            if (r.has("official_for") && !r.isNull("official_for")) r.optString("official_for") else null,
            if (r.has("brand_lookalike_of") && !r.isNull("brand_lookalike_of")) r.optString("brand_lookalike_of") else null,
            signals, r.getString("disclaimer_vi"),
        )
    } catch (e: ApiError) {
        // A rejected link gets its own explanation, distinct from a failed analysis.
        val msg = if (e.code == "validation_failed") "Đây không phải đường link hợp lệ (${e.messageVi})."
        else "Chưa phân tích được: ${e.messageVi}. Đừng bấm vào khi chưa chắc."
        // Puts the raw url in both host fields so that the card's ASCII line stays hidden. The
        // empty rule and signal lists leave only the verdict, the host and the message visible.
        return LinkResult(url, "analysis_incomplete", emptyList(), url, url, null, null, emptyList(), msg)
    }
}

// A link starts with a scheme or "www." and runs until whitespace, an angle bracket or a quote.
val URL_RE = Regex("""(?i)\b(?:https?://|www\.)[^\s<>"'“”]+""")

fun extractUrls(text: String): List<String> = URL_RE.findAll(text).map { it.value }.distinct().toList()
