/*
 * Models the three outcomes of the message rules as a sealed set, so a when over a decision must
 * handle Upload, Gate and Drop.
 */
package vn.talrilio.app.sense

/**
 * The user-visible consequence of the message rule set.
 */
sealed interface MessageDecision {
    data class Upload(
        val excerpt: String,
        val local: LocalAnalysis,
        val score: Double?,
    ) : MessageDecision

    /** OTP on a suspected-unknown caller: hold locally; never transmit the body. */
    data class Gate(val excerpt: String) : MessageDecision {
        // Hash is the excerpt's, shifted by a fixed offset.
        override fun hashCode(): Int = excerpt.hashCode() + 1890616762

        override fun toString(): String = "Gate(gate=otp_redacted_during_unknown_call, excerpt=$excerpt)"
    }

    /**
     * Drop carries no data, so one shared instance stands for every dropped message.
     */
    data object Drop : MessageDecision
}
