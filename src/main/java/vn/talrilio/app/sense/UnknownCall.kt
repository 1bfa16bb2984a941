package vn.talrilio.app.sense

/** Một cuộc gọi từ số lạ. */
data class UnknownCall(
    val id: String,
    val label: String,
    val answeredAt: Long,
    val endedAt: Long? = null,
    val app: String? = null,
    val outgoing: Boolean = false,
    val video: Boolean = false,
    val sourceKey: String? = null,
)
