/*
 * Turns circle changes (realtime records, or FCM data pushes via PushService) into local
 * notifications, and keeps what the background SyncService needs from each circle snapshot.
 * Tags match PushService's (alert:<id>:<level>, proposal:<id>, verify:<id>, member_pending:<id>,
 * incident:<id>), so a push and a realtime record about the same thing share one notification.
 */
package vn.talrilio.app.sync

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object Push {
    const val PREFS = "sentinel_sync"

    /** Whether this member may approve new members and vote on proposals. */
    fun canApproveIn(r: JSONObject): Boolean = r.optBoolean("can_approve")

    /** Saves the realtime topic, member names, approval right and whether anything is still open. */
    fun fromSnapshot(ctx: Context, r: JSONObject) {
        fun list(key: String) = r.optJSONArray(key) ?: JSONArray()
        fun anyStatus(key: String, vararg status: String) =
            list(key).let { a -> (0 until a.length()).any { a.getJSONObject(it).optString("status") in status } }
        val names = JSONObject()
        list("members").let { a -> for (i in 0 until a.length()) a.getJSONObject(i).let { names.put(it.getString("id"), it.optString("display_name")) } }
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("topic", r.optString("realtime_topic").ifBlank { null })
            .putString("names", names.toString())
            .putBoolean("can_approve", canApproveIn(r))
            .putBoolean("open", anyStatus("alerts", "open", "claimed") || anyStatus("verify_requests", "pending") ||
                anyStatus("proposals", "open"))
            .apply()
    }

    /** The notification for one realtime record, or null when it is mine or not for me. */
    fun itemFromEvent(e: JSONObject, me: String, names: Map<String, String>, canApprove: Boolean): Notifier.Item? {
        fun name(id: String) = names[id]?.ifBlank { null } ?: "Người thân"
        fun obj(key: String) = e.optJSONObject(key)
        return when (e.optString("type")) {
            "alert.upserted" -> obj("alert")?.takeIf { it.optString("subject_member_id") != me && it.optString("status") == "open" }?.let {
                val level = it.optString("level")
                Notifier.Item("alert:${it.optString("id")}:$level", "Cảnh báo $level: ${name(it.optString("subject_member_id"))}",
                    it.optString("reason_vi"), level == "L3")
            }
            "proposal.upserted" -> obj("proposal")?.takeIf { canApprove && it.optString("status") == "open" && it.optString("subject_member_id") != me }?.let {
                Notifier.Item("proposal:${it.optString("id")}", "Gia đình cần bạn bỏ phiếu", "Đề xuất về ${name(it.optString("subject_member_id"))}.", false)
            }
            "verify.upserted" -> obj("verify")?.takeIf { it.optString("target_member_id") == me && it.optString("status") == "pending" }?.let {
                Notifier.Item("verify:${it.optString("id")}", "${name(it.optString("requester_member_id"))} cần bạn xác nhận", it.optString("context_vi"), false)
            }
            "member.updated" -> obj("member")?.takeIf { canApprove && it.optString("status") == "pending" }?.let {
                Notifier.Item("member_pending:${it.optString("id")}", "${it.optString("display_name")} xin vào gia đình", "Mở SENTINEL để duyệt.", false)
            }
            "incident.upserted" -> obj("incident")?.takeIf { it.optString("member_id") != me }?.let {
                Notifier.Item("incident:${it.optString("id")}", "Sự cố của ${name(it.optString("member_id"))}", "Mở SENTINEL để cùng xử lý.", false)
            }
            "duress.raised" -> e.optString("member_id").takeIf { it.isNotEmpty() && it != me }?.let {
                Notifier.Item("duress:$it", "${name(it)} đang cần giúp", e.optString("context_vi"), true)
            }
            else -> null
        }
    }

    /** Shown only while the app is in the background; in front, the screens show the change. */
    fun post(ctx: Context, item: Notifier.Item) {
        if (!AppVisibility.foreground) Notifier.show(ctx, item)
    }
}
