/*
 * Classifies a pasted message by sending its PII-redacted text to the "lm-analyze" endpoint. If
 * that call fails or its reply can't be read, it uses the on-device heuristicAnalysis instead. The
 * CheckResult is published first, then every URL in the unredacted text is analyzed, and busyState
 * is cleared last.
 */
package vn.talrilio.app.ui.protect

import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlinx.coroutines.CancellationException
import vn.talrilio.app.data.ACTION_VI
import vn.talrilio.app.data.Stage
import vn.talrilio.app.data.Tactic
import vn.talrilio.app.sense.heuristicAnalysis
import vn.talrilio.app.sense.redactPii
import vn.talrilio.app.ui.AppCtx

suspend fun runAiCheck(
    raw: String,
    ctx: AppCtx,
    resultState: MutableState<CheckResult?>,
    linksState: MutableState<List<LinkResult>>,
    busyState: MutableState<Boolean>
) {
    // Redaction happens before both the server call and the fallback, so neither sees raw PII;
    // only URL extraction uses raw.
    val scrubbed = redactPii(raw)
    val t0 = System.currentTimeMillis()

    val result = try {
        val response = ctx.account.api.call(
            "lm-analyze",
            JSONObject()
                .put("text", scrubbed.take(1500))
                .put("history", JSONArray())
        )
        val analysis = response.getJSONObject("analysis")
        val stage = Stage.valueOf(analysis.getString("stage"))
        val abstain = analysis.getBoolean("abstain")
        val source = analysis.optString("source")
        val ta = analysis.getJSONArray("tactics")
        // Unrecognised tactic names are dropped one by one instead of failing the whole result.
        val tactics = (0 until ta.length()).mapNotNull {
            runCatching { Tactic.valueOf(ta.getString(it)) }.getOrNull()
        }
        val action = analysis.getString("requested_action")
        val explain = analysis.getString("explain_vi")
        // optDouble yields NaN when the key is absent, and that value is passed to riskOf
        // unchanged.
        val iv = analysis.optDouble("irreversible_soon")

        CheckResult(
            stage,
            ArrayList(tactics),
            action,
            explain,
            abstain,
            riskOf(stage, iv, abstain),
            if (source == "lm") {
                "AI · ${analysis.optString("model").ifBlank { "mô hình cloud" }}"
            } else {
                "Bộ luật máy chủ (AI đang bận)"
            },
            analysis.optLong("latency_ms", System.currentTimeMillis() - t0)
        )
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        // Server unavailable, or a reply with a missing field or unknown stage: fall back to the
        // on-device rules
        val ha = heuristicAnalysis(scrubbed)
        val stage = ha.stage
        val action = ha.requested_action
        val abstain = ha.abstain
        // Chooses the message by Stage ordinal (4+, 2–3, below 2), so these thresholds rely on
        // Stage's declaration order.
        val explain = when {
            stage.ordinal >= 4 ->
                "Tin này đang yêu cầu ${ACTION_VI[action]?.lowercase(Locale.ROOT) ?: "làm việc không thể hoàn tác"}. Dừng lại và hỏi người thân hoặc mật hiệu trước."
            stage.ordinal >= 2 ->
                "Tin có dấu hiệu tạo áp lực hoặc giữ bí mật. Đừng làm theo khi chưa hỏi lại người thân."
            else ->
                "Chưa thấy dấu hiệu rõ ràng. Nếu người gửi đòi tiền hoặc mã OTP, hãy hỏi mật hiệu."
        }
        CheckResult(
            stage,
            ArrayList(ha.tactics),
            action,
            explain,
            abstain,
            riskOf(stage, null, abstain),
            "Bộ luật trên máy (không cần mạng)",
            System.currentTimeMillis() - t0
        )
    }

    resultState.value = result

    // Links are checked sequentially after the verdict is shown, so the result appears before link
    // checks finish.
    val links = extractUrls(raw).map { url -> analyzeLink(ctx, url, null) }
    linksState.value = links
    busyState.value = false
}
