/*
 * Packs many small one-argument behaviours into one function class. kind picks the branch,
 * captured is the captured value, and argument is cast to the type that branch expects. A wrong
 * pairing of kind, captured and argument fails with a cast exception. The state branches return a
 * copied CircleState, which suits use as an update function.
 */
package vn.talrilio.app.ui

import android.speech.tts.TextToSpeech
import android.telephony.TelephonyManager
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import vn.talrilio.app.crypto.PassphraseCode
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.data.LedgerEntry
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.STAGE_VI
import vn.talrilio.app.data.Stage
import vn.talrilio.app.data.VerifyRequest
import vn.talrilio.app.sense.SenseHub
import vn.talrilio.app.sense.SenseListenerService

// Shared one-argument function body; kind selects the behaviour and captured is the captured value.
internal class CapturedValueFunction(
    private val kind: Int,
    private val captured: Any?,
) : (Any?) -> Any? {

    /**
     * The store parameter is dropped, and this constructor always selects the verify-request merge
     * branch.
     */
    constructor(store: LiveStore, request: VerifyRequest) : this(5, request)

    override fun invoke(argument: Any?): Any? {
        when (kind) {
            0 -> {
                val tts = captured as TextToSpeech
                // argument is the DisposableEffect scope; disposing shuts the engine down.
                return (argument as DisposableEffectScope).onDispose { tts.shutdown() }
            }
            1 -> {
                val collection = captured as Collection<*>
                // A collection that contains itself prints a placeholder instead of recursing
                // forever.
                return if (argument === collection) "(this Collection)" else argument.toString()
            }
            2 -> {
                val map = captured as Map<*, *>
                val entry = argument as Map.Entry<*, *>
                // The key and the value are each checked separately for pointing back at the map.
                return StringBuilder().append(if (entry.key === map) "(this Map)" else entry.key.toString()).append('=').append(if (entry.value === map) "(this Map)" else entry.value.toString()).toString()
            }
            3 -> {
                val repo = captured as AccountRepo
                val canonical = argument as String
                // The canonical string is signed with the repo's keys, and the result is returned
                // unchanged.
                return repo.keys.sign(canonical, false)
            }
            4 -> {
                val entry = captured as LedgerEntry
                val state = argument as CircleState
                val ledger =
                    if (state.ledger.isNotEmpty() && state.ledger.last().seq == entry.seq - 1) {
                        state.ledger + entry
                    } else {
                        state.ledger
                    }
                // The hash is taken from the entry even when the entry was not appended.
                return state.copy(ledger = ledger, ledger_head = entry.hash)
            }
            5 -> {
                val req = captured as VerifyRequest
                val state = argument as CircleState
                // Requests are matched by id.
                val idx = state.verify_requests.indexOfFirst { it.id == req.id }
                val requests =
                    if (idx >= 0) {
                        // A known request is replaced in place, so its position is kept.
                        state.verify_requests.toMutableList().also { it[idx] = req }
                    } else {
                        // A new request goes to the front of the list.
                        listOf(req) + state.verify_requests
                    }
                return state.copy(verify_requests = requests)
            }
            6 -> {
                val service = captured as SenseListenerService
                val code = argument as Int
                // Forward the call state; while a call is active, watch the bank apps.
                SenseHub.onCallState(code, System.currentTimeMillis())
                if (code == TelephonyManager.CALL_STATE_OFFHOOK) service.watchBankApps()
                return Unit
            }
            7 -> {
                val map = captured as Map<String, String>
                val name = argument as String
                // A missing or blank name falls back to a fixed default label.
                return map[name]?.ifBlank { null } ?: "Người thân"
            }
            8 -> {
                val map = captured as LinkedHashMap<String, String>
                val name = argument as String
                // Same lookup as the branch above, using an insertion-ordered map.
                return map[name]?.ifBlank { null } ?: "Người thân"
            }
            9 -> {
                val stage = captured as Stage
                val configuration = argument as SemanticsConfiguration
                // If STAGE_VI has no entry for the stage, the text contains "null".
                configuration.contentDescription = "Giai đoạn ${stage.name}: ${STAGE_VI[stage.name]}"
                return Unit
            }
            10 -> {
                val x = captured as Animatable<Float, *>
                val density = argument as Density
                // The animated value is treated as dp, rounded to pixels and used as the x offset
                // only: 10.5 at density 2 gives 21 px.
                return IntOffset(with(density) { x.value.dp.roundToPx() }, 0)
            }
            else -> {
                val pc = captured as PassphraseCode
                val configuration = argument as SemanticsConfiguration
                val (w1, w2) = pc.words
                // The description is built from the first two words of the passphrase code.
                configuration.contentDescription = "Mật hiệu: $w1 $w2"
                return Unit
            }
        }
    }
}
