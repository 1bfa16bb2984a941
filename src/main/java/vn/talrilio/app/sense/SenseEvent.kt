package vn.talrilio.app.sense

/** Một sự kiện cảm biến sẽ gửi lên (đã che thông tin cá nhân). Java đọc thẳng các trường. */
data class SenseEvent(
    @JvmField val channel: String,
    @JvmField val kind: String,
    @JvmField val sender_label_vi: String?,
    @JvmField val redacted_excerpt: String?,
    @JvmField val gates: List<String>,
    @JvmField val occurred_at_ms: Long,
    @JvmField val client_score: Double?,
)
