/*
 * Dispatches one single-argument call to one of six behaviours chosen by classId, and casts the
 * bound receiver to the type that behaviour expects. The behaviours are a hashed feature score for
 * text on a Tier1Model, hardware key handling for a TextFieldKeyInput, listener registration and
 * focus search on an AndroidComposeView, and handling of pushed JSON events for a LiveStore or a
 * SyncService. Each branch casts both param1 and receiver, so a classId paired with the wrong
 * receiver or argument fails with ClassCastException. The branches share no state; everything they
 * read or change lives on the receiver.
 */
package vn.talrilio.app.sense

import android.view.FocusFinder
import android.view.KeyCharacterMap

import androidx.compose.foundation.text.TextFieldKeyInput
import androidx.compose.foundation.text.selection.TextFieldPreparedSelection
import androidx.compose.runtime.RecomposeScopeImplEnd12
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.requestInteropFocus
import androidx.compose.ui.focus.toAndroidFocusDirection_3ESFkO8
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.getType_ZmokQxo
import androidx.compose.ui.platform.AndroidComposeView
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.TextFieldValue

import com.google.firebase.messaging.FirebaseMessagingAutoInitLambda0

import java.text.Normalizer
import java.util.Collections
import java.util.Locale
import java.util.Objects

import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlin.math.exp
import kotlin.math.sqrt
import kotlin.text.Charsets

import kotlinx.coroutines.launch

import org.json.JSONObject

import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.parseAlert
import vn.talrilio.app.data.parseEvent
import vn.talrilio.app.data.parseJourney
import vn.talrilio.app.data.parseProposal
import vn.talrilio.app.data.SimProgress
import vn.talrilio.app.sync.Push
import vn.talrilio.app.sync.SyncService

// Bound function reference shared by several call sites; classId selects which target is invoked.
class SenseHubInitFunction(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, flags2: Int, private val classId: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags, flags2), Function1<Any?, Any?> {
    /**
     * Returns a Double for classId 0, a Boolean for 1 and 3 (or null when a focus direction has no
     * Android equivalent), and Unit otherwise; every classId above 4 goes to the SyncService
     * branch.
     */
    override fun invoke(param1: Any?): Any? {
        return when (classId) {
            0 -> {
                val str = param1 as String
                val tier1Model = receiver as Tier1Model
                var bias = tier1Model.bias
                // Text is composed to NFC and lower-cased with Locale.ROOT so the result does not
                // depend on device locale; NON_WORD matches become spaces and runs of spaces
                // collapse to one; input that ends up empty yields no features, so the score is
                // just the sigmoid of tier1Model.bias.
                Normalizer.normalize(str, Normalizer.Form.NFC).lowercase(Locale.ROOT).replace(Tier1Model.NON_WORD, " ").trim().toString().replace(Regex(" +"), " ").let {
                    if (it.isEmpty()) {
                        emptyList<String>()
                    } else {
                        // A second, accent-free form is built by decomposing, removing MARKS
                        // matches and mapping đ to d, since NFD does not decompose đ; it is
                        // recomposed to NFC afterwards.
                        var normalize = Normalizer.normalize(it, Normalizer.Form.NFD).replace(Tier1Model.MARKS, "").replace("đ", "d")
                        normalize = Normalizer.normalize(normalize, Normalizer.Form.NFC)
                        // The LinkedHashSet keeps first-seen order and drops duplicate features,
                        // so a word repeated in the text counts once. Example: "xin chao" gives
                        // w:xin, w:chao, b:xin chao, a:xin, a:chao and seven c: grams of " xin
                        // chao ", twelve features in all.
                        val arrayList = LinkedHashSet<String>()
                        // Words and bigrams come from the accented text, while a: features and
                        // character grams come from the accent-free form.
                        val split = it.split(" ").toTypedArray()
                        var i = 0
                        while (i < split.size) {
                            arrayList.add("w:${split[i]}")
                            if (i + 1 < split.size) {
                                arrayList.add("b:${split[i]} ${split[i + 1]}")
                            }
                            i++
                        }
                        for (str2 in normalize.split(" ").toTypedArray()) {
                            arrayList.add("a:$str2")
                        }
                        // Character 4-grams over the accent-free text padded with spaces
                        val iCodePoints = " $normalize ".codePoints().toArray()
                        var i2 = 0
                        // Code points are used rather than chars so a surrogate pair is never
                        // split; size is the last start index, and a padded string shorter than
                        // four code points, such as " a ", produces no grams.
                        val size = iCodePoints.size - 4
                        if (size >= 0) {
                            while (true) {
                                arrayList.add("c:${String(iCodePoints, i2, 4)}")
                                if (i2 == size) {
                                    break
                                }
                                i2++
                            }
                        }
                        arrayList.toList()
                    }
                }.let {
                    if (it.isEmpty()) {
                        emptyMap<Int, Double>()
                    } else {
                        // Every feature gets the same weight 1/sqrt(n), so the vector has unit
                        // length when no two features share a bucket; with twelve features each
                        // adds about 0.289.
                        val sqrt = 1.0 / sqrt(it.size.toDouble())
                        val hashMap = HashMap<Int, Double>()
                        for (str3 in it) {
                            val bytes = str3.toByteArray(Charsets.UTF_8)
                            // 32-bit FNV-1a hash, folded into 32768 buckets
                            var j: Long = 2166136261L
                            for (b in bytes) {
                                j = (j xor (b.toLong() and 255L)) * 16777619 and 0xffffffffL
                            }
                            // The mask keeps j within 32 bits, and the product of such a value
                            // with the prime still fits in a Long before masking; the bucket is
                            // therefore 0..32767, so weights needs at least 32768 entries, and
                            // colliding features add their weights in one bucket.
                            val i3 = (j % 32768).toInt()
                            hashMap[i3] = (hashMap[i3] ?: 0.0) + sqrt
                        }
                        hashMap
                    }
                }.entries.forEach { entry ->
                    val intValue = entry.key
                    val doubleValue = entry.value
                    // The sum is bias plus scale times the dot product of the sparse feature
                    // vector with weights.
                    bias += tier1Model.weights[intValue] * tier1Model.scale * doubleValue
                }
                // The logistic function maps the sum into (0, 1); a sum of 0 gives 0.5.
                return (1.0 / (1.0 + exp(-bias)))
            }
            1 -> {
                val keyEvent = (param1 as KeyEvent).nativeKeyEvent
                val textFieldKeyInput = receiver as TextFieldKeyInput
                val textPreparedSelectionState = textFieldKeyInput.preparedSelectionState
                val editable = textFieldKeyInput.editable
                // Only a key-down (action 0) whose unicode character is not an ISO control code is
                // treated as typed text.
                val textFieldCommand = if (keyEvent.action == 0 && !Character.isISOControl(keyEvent.unicodeChar)) {
                    val keyCombiner = textFieldKeyInput.keyCombiner
                    val unicodeChar = keyEvent.unicodeChar
                    // A dead key is remembered and combined with the next typed character
                    val charCode: Int? = if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                        keyCombiner.deadKeyCode = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        null
                    } else {
                        val deadKeyCode = keyCombiner.deadKeyCode
                        if (deadKeyCode != null) {
                            keyCombiner.deadKeyCode = null
                            // getDeadChar returns 0 when the accent cannot combine with the typed
                            // character; the plain character is then committed and the accent
                            // dropped.
                            KeyCharacterMap.getDeadChar(deadKeyCode, unicodeChar).takeIf { it != 0 } ?: unicodeChar
                        } else {
                            unicodeChar
                        }
                    }
                    // A pending dead key yields null here, so nothing is committed and the event
                    // falls through to the command mapping below.
                    charCode?.let { CommitTextCommand(StringBuilder().appendCodePoint(it).toString(), 1) }
                } else null
                val handled = if (textFieldCommand != null) {
                    if (editable) {
                        // Committed text places the cursor after the insertion (newCursorPosition
                        // 1), and cachedX is reset after every commit.
                        textFieldKeyInput.apply(listOf(textFieldCommand))
                        textPreparedSelectionState.cachedX = null
                        true
                    } else {
                        // A read-only field reports a character key as not handled.
                        false
                    }
                } else if (getType_ZmokQxo(keyEvent) == 2) {
                    // Other keys are looked up in keyMapping; 0 means no command, and the key is
                    // left unhandled.
                    val mapValue = textFieldKeyInput.keyMapping.map_ZmokQxo(keyEvent)
                    if (mapValue != 0) {
                        // 1 marks commands that are only allowed in an editable field
                        val mapKey = when (mapValue) {
                            in 1..17, in 26..43 -> 0
                            in 18..25, in 44..48 -> 1
                            else -> throw NullPointerException()
                        }
                        // Commands in the second group run only when the field is editable; those
                        // in the first group run either way.
                        if (mapKey == 0 || editable) {
                            val booleanRef = Ref.BooleanRef().apply { element = true }
                            // The command built from mapValue works on a
                            // TextFieldPreparedSelection made from the current value; the key
                            // counts as handled according to booleanRef after it runs, which
                            // starts true.
                            val num = RecomposeScopeImplEnd12(mapValue, textFieldKeyInput, booleanRef)
                            val textFieldValue = textFieldKeyInput.value
                            val textFieldPreparedSelection = TextFieldPreparedSelection(
                                textFieldValue,
                                textFieldKeyInput.offsetMapping,
                                textFieldKeyInput.state.getLayoutResult(),
                                textPreparedSelectionState
                            )
                            num.invoke(textFieldPreparedSelection)
                            // onValueChange fires only when the command changed the selection or
                            // the text, so a command that changes neither emits no new value.
                            if (!TextRange.equals_impl0(textFieldPreparedSelection.selection, textFieldValue.selection) || textFieldPreparedSelection.annotatedString != textFieldValue.annotatedString) {
                                textFieldKeyInput.onValueChange.invoke(TextFieldValue.`copy_3r_uNRQ$default`(textFieldValue, textFieldPreparedSelection.annotatedString, textFieldPreparedSelection.selection, 4))
                            }
                            // Every mapped command that runs forces the next undo snapshot, even
                            // when nothing changed.
                            textFieldKeyInput.undoManager?.forceNextSnapshot = true
                            booleanRef.element
                        } else {
                            false
                        }
                    } else false
                } else false
                handled
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val function0 = param1 as Function0<Unit>
                val androidComposeView = receiver as AndroidComposeView
                // The contains check keeps one listener from being registered twice.
                if (!androidComposeView.endApplyChangesListeners.contains(function0)) {
                    androidComposeView.endApplyChangesListeners.add(function0)
                }
                return Unit
            }
            3 -> {
                val direction = (param1 as FocusDirection).value
                val androidComposeView = receiver as AndroidComposeView
                // Directions 7 and 8 are never searched and report false.
                val handled = if (direction != 7 && direction != 8) {
                    val androidDirection = toAndroidFocusDirection_3ESFkO8(direction)
                    // A direction with no Android equivalent ends the call with null rather than a
                    // Boolean, after the message is passed to m$1.
                    if (androidDirection == null) {
                        FirebaseMessagingAutoInitLambda0.`m$1`("Invalid focus direction")
                        return null
                    }
                    val androidRect = androidComposeView.onFetchFocusRect()?.toAndroidRect()
                    val instance = FocusFinder.getInstance()
                    // Without a focus rect the search starts from the currently focused view; with
                    // one, it starts from that rect, which is also handed to requestInteropFocus.
                    val nextFocus = if (androidRect == null) {
                        instance.findNextFocus(androidComposeView, androidComposeView.findFocus(), androidDirection)
                    } else {
                        instance.findNextFocusFromRect(androidComposeView, androidRect, androidDirection)
                    }
                    // When no next view is found the result is false.
                    nextFocus?.let {
                        requestInteropFocus(it, androidDirection, androidRect)
                    } ?: false
                } else false
                handled
            }
            4 -> {
                val jSONObject = param1 as JSONObject
                val liveStore = receiver as LiveStore
                // "at" is read once here and later handed to markDuress; optString gives an empty
                // string for a missing key, whereas the getString, getInt and getJSONObject calls
                // below throw JSONException.
                val optString = jSONObject.optString("at")
                // Notifications are only built when appContext is set, but the state changes
                // further down run regardless.
                liveStore.appContext?.let { context ->
                    if (jSONObject.optString("type") == "member.updated") {
                        jSONObject.optJSONObject("member")?.let { optJSONObject ->
                            val names2 = liveStore.names
                            val string = optJSONObject.optString("id")
                            val optString2 = optJSONObject.optString("display_name")
                            // names is replaced by a new map instead of being changed in place, so
                            // a holder of the old map never sees it change; the first entry is an
                            // immutable singleton map, which is why later entries copy into a
                            // LinkedHashMap.
                            liveStore.names = if (names2.isEmpty()) {
                                Collections.singletonMap(string, optString2)
                            } else {
                                LinkedHashMap(names2).also { linkedHashMap -> linkedHashMap[string] = optString2 }
                            }
                        }
                    }
                    // The notification is built after the names update so a member.updated event
                    // already carries the new display name.
                    Push.itemFromEvent(jSONObject, liveStore.me, liveStore.names, liveStore.canApprove)?.let { eventItem ->
                        Push.post(context, eventItem)
                    }
                }
                when (jSONObject.optString("type")) {
                    "journey.updated" -> {
                        val parseJourney = parseJourney(jSONObject.getJSONObject("journey"))
                        val riskEvent = jSONObject.optJSONObject("event")?.let { parseEvent(it) }
                        // A journey with a duress_signal gate for the local member is added to
                        // hiddenJourneys, and this branch never removes ids; hidden journeys and
                        // alerts on them are never added to the state.
                        if (riskEvent != null && riskEvent.gates.contains("duress_signal") && parseJourney.member_id == liveStore.me) {
                            liveStore.hiddenJourneys.add(parseJourney.id)
                        }
                        if (!liveStore.hiddenJourneys.contains(parseJourney.id)) {
                            liveStore.update { this.upsertJourney(parseJourney, riskEvent) }
                        }
                    }
                    "presence.updated" -> liveStore.update { this.updatePresence(jSONObject) }
                    "ledger.appended" -> {
                        val parseLedger = vn.talrilio.app.data.parseLedger(jSONObject.getJSONObject("entry"))
                        liveStore.update { this.appendLedgerLocked(parseLedger) }
                        if (parseLedger.entry_type == "member_added" || parseLedger.entry_type == "device_added") {
                            // A new member or device triggers start(null) through launch.
                            liveStore.launch("Đồng bộ") { this.start(null) }
                        }
                    }
                    "verify.upserted" -> liveStore.update { this.upsertVerify(jSONObject) }
                    "alert.upserted" -> {
                        val alert = parseAlert(jSONObject.getJSONObject("alert"))
                        if (!liveStore.hiddenJourneys.contains(alert.journey_id)) {
                            liveStore.update { this.upsertAlert(alert) }
                        }
                    }
                    "alert.escalated" -> {}
                    "incident.upserted" -> liveStore.update { this.upsertIncident(jSONObject) }
                    "sim.step" -> {
                        // The SimProgress label is the first scenario's second value, or an empty
                        // string when scenarioList is empty.
                        val str = liveStore.scenarioList.firstOrNull()?.second ?: ""
                        liveStore.sim = SimProgress(jSONObject.getInt("step"), jSONObject.getInt("total"), str, Objects.requireNonNull(jSONObject.getString("caption_vi")))
                        // onSimFinished is launched on liveStore.scope once the reported step
                        // equals total.
                        if (jSONObject.getInt("step") == jSONObject.getInt("total")) {
                            liveStore.scope.launch { liveStore.onSimFinished() }
                        }
                    }
                    "proposal.upserted" -> {
                        val parseProposal = parseProposal(jSONObject.getJSONObject("proposal"))
                        liveStore.update { this.upsertProposal(parseProposal) }
                    }
                    "duress.raised" -> {
                        val string2 = jSONObject.getString("member_id")
                        // Duress raised by the local member changes nothing here; for anyone else
                        // the state is marked and start(null) is launched.
                        if (string2 != liveStore.me) {
                            liveStore.update { this.markDuress(optString, string2, jSONObject) }
                            liveStore.launch("Đồng bộ") { this.start(null) }
                        }
                    }
                    "member.removed" -> {
                        val string3 = jSONObject.getString("member_id")
                        // A removed member is dropped locally in every case, but start(null) is
                        // launched only when the member is not me.
                        liveStore.update { this.removeMemberLocal(string3) }
                        if (string3 != liveStore.me) {
                            liveStore.launch("Đồng bộ") { this.start(null) }
                        }
                    }
                    "circle.status_changed" -> {
                        // Status changes are dropped while snapshot is null.
                        liveStore.snapshot?.let { state ->
                            liveStore.snapshot = state.copy(status = jSONObject.getString("status"))
                        }
                    }
                    "member.updated" -> liveStore.update { this.upsertMemberFromEvent(jSONObject) }
                    else -> {}
                }
                return Unit
            }
            else -> {
                // The same notification path as the LiveStore branch, with no state updates: names
                // is changed in place, so it must be a mutable map, and a missing id or
                // display_name throws instead of storing an empty string.
                val jSONObject = param1 as JSONObject
                val syncService = receiver as SyncService
                if (jSONObject.optString("type") == "member.updated") {
                    jSONObject.optJSONObject("member")?.let { optJSONObject ->
                        syncService.names[optJSONObject.getString("id")] = optJSONObject.getString("display_name")
                    }
                }
                // The service itself is the context passed to Push.post.
                Push.itemFromEvent(jSONObject, syncService.me, syncService.names, syncService.canApprove)?.let { eventItem ->
                    Push.post(syncService, eventItem)
                }
                return Unit
            }
        }
    }
}
