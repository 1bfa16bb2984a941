/*
 * Unit-checks Push.itemFromEvent, which maps a realtime record, the viewer's member id, a
 * member-name map and a boolean to a notification item or null. An alert about the viewer (m1)
 * yields nothing even with the boolean true. An alert about another member yields an urgent item
 * titled with that member's name. A pending-member update yields an item only when the boolean is
 * true.
 */
package vn.talrilio.app.sync

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val names = mapOf("m1" to "Hoa", "m2" to "Nam")

    /**
     * Nests the key/value pairs as an object under key, next to a top-level type field, which is
     * the record shape itemFromEvent reads.
     */
    private fun record(type: String, key: String, vararg kv: Pair<String, String>) =
        JSONObject().put("type", type).put(key, JSONObject().apply { kv.forEach { (k, v) -> put(k, v) } })

    @Test fun ownRecordsAndApprovalPromptsWithoutTheRightGiveNoNotification() {
        val alert = { subject: String -> record("alert.upserted", "alert", "id" to "a1", "subject_member_id" to subject,
            "level" to "L3", "status" to "open", "reason_vi" to "Cuộc gọi lạ") }
        assertNull(Push.itemFromEvent(alert("m1"), "m1", names, true))
        assertEquals(Notifier.Item("alert:a1:L3", "Cảnh báo L3: Nam", "Cuộc gọi lạ", true),
            Push.itemFromEvent(alert("m2"), "m1", names, false))
        val pending = record("member.updated", "member", "id" to "m3", "display_name" to "Bình", "status" to "pending")
        assertNull(Push.itemFromEvent(pending, "m1", names, false))
        assertEquals("member_pending:m3", Push.itemFromEvent(pending, "m1", names, true)?.tag)
    }
}
