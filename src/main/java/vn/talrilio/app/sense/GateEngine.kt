/*
 * Keeps one mutable call state that onCallState advances through ringing, off-hook and idle. An
 * answered incoming number or a recently dialled one that the screener marked unknown becomes the
 * tracked UnknownCall via startCall. An official dialled number only raises officialCallActive.
 * Screened numbers must be stored before the off-hook event, which matches against them and then
 * clears them. Signals later use takeCallContext and withinAfter to tie themselves to that call.
 */
package vn.talrilio.app.sense

/** The call state plus the behaviour that transitions it, all in one place. */
class GateEngine {
    /** What the screener decided about a dialled or seen number. */
    data class Screened(val label: String, val unknown: Boolean, val official: Boolean, val at: Long)

    var phase: CallPhase = CallPhase.IDLE
    var call: UnknownCall? = null
    var incoming: Screened? = null
    var outgoing: Screened? = null
    var dialingSince: Long? = null
    /** Dial start of the last call that went off-hook without a matched outgoing number,
     *  kept when the line goes idle. */
    var unmatchedDialAt: Long? = null
    var officialCallActive = false
    var callContextSent = false
    var scorer: TextScorer? = null
    /** When each OTT app's call last ended. */
    val ottEndedAt = mutableMapOf<String, Long>()
    var strictThreshold = 0.99
    /** Which in-call signals have already reported the current call. Cleared when a new
     *  call starts. */
    val firedInCall = mutableSetOf<String>()
    /** Remote URLs already reported. */
    val remoteFired = mutableMapOf<String, Long>()
    /** Senders recently reported. */
    val recentSenders = mutableMapOf<String, Long>()

    /** Track call state and start tracking an unknown call when one is answered or dialled. */
    fun onCallState(state: CallPhase, at: Long) {
        val prev = phase
        phase = state
        when (state) {
            CallPhase.RINGING -> {}
            CallPhase.OFFHOOK -> {
                when (prev) {
                    CallPhase.RINGING -> incoming?.let {
                        // Only an unknown number seen at most two minutes before answer is
                        // tracked: seen at 10_000 and answered at 130_000 qualifies, answered at
                        // 130_001 does not.
                        if (it.unknown && at - it.at <= 120_000L) startCall(
                            UnknownCall("call-$at", it.label, at),
                        )
                    }
                    CallPhase.IDLE -> {
                        val out = outgoing
                        // A dial screened up to 30 s before off-hook is matched; otherwise the
                        // off-hook time is kept as an unmatched dial start.
                        if (out != null && at - out.at <= 30_000L) startOutgoing(out, at) else dialingSince = at
                    }
                    else -> {}
                }
                incoming = null; outgoing = null
            }
            CallPhase.IDLE -> {
                // Closes only a still-open call that has no app, keeping any earlier end time.
                call?.let { if (it.app == null && it.endedAt == null) call = it.copy(endedAt = at) }
                // Keep the unmatched dial start, then clear the per-call state.
                unmatchedDialAt = dialingSince
                incoming = null; outgoing = null; dialingSince = null; officialCallActive = false
            }
        }
    }

    /** Start tracking a new call unless one is still live; resets the per-call report set. */
    fun startCall(newCall: UnknownCall) {
        // A tracked call with no end time is live, so the new call is dropped.
        if (call?.endedAt == null && call != null) return
        call = newCall; firedInCall.clear(); callContextSent = false
    }

    fun startOutgoing(screened: Screened, at: Long) {
        when {
            screened.official -> officialCallActive = true
            screened.unknown -> startCall(UnknownCall("out-$at", screened.label, at, outgoing = true))
        }
    }

    /** The live call's context, once, if a signal should report it.  */
    fun takeCallContext(at: Long): UnknownCall? {
        val current = call ?: return null
        // Reported at most once per call, and only while it is live or within 30 minutes after it
        // ended.
        if (callContextSent || !withinAfter(at, 1_800_000L)) return null
        callContextSent = true
        return current
    }

    /** Whether `at` falls within `windowMs` ms after the current call ended, or, while it
     *  runs, at or after it was answered. */
    fun withinAfter(at: Long, windowMs: Long): Boolean {
        val current = call ?: return false
        // Ended at 1_000 with a window of 500: at 1_400 passes and 1_600 fails; any time before
        // the end passes too.
        return current.endedAt?.let { at - it <= windowMs } ?: (at >= current.answeredAt)
    }
}
