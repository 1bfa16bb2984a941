/*
 * Holds three one-argument callbacks chosen by kind. Kind 0 speaks a string through TextToSpeech
 * in Vietnamese, or passes a fallback message to another callback. The other kinds take the
 * previous CircleState and return a copy. One puts a duress alert built from a JSON object in
 * front of the list, and the other merges a journey and an optional risk event. The update
 * branches build new lists and leave prev and its lists unchanged.
 */
package vn.talrilio.app.ui

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.State
import org.json.JSONObject
import vn.talrilio.app.data.CircleState
import vn.talrilio.app.data.DuressAlert
import vn.talrilio.app.data.Journey
import vn.talrilio.app.data.RiskEvent
import java.util.ArrayList
import java.util.Locale
import java.util.Objects

class SpeakOrStateUpdate(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val tts = first as TextToSpeech
                val toast = second as ((String) -> Unit)
                val ttsReady = third as State<Boolean>
                val text = arg as String

                // The language is only set when the engine is ready
                if (ttsReady.value && tts.setLanguage(
                        Locale.forLanguageTag(
                            "vi-VN",
                        ),
                    ) >= 0
                ) {
                    // setLanguage returns a negative code when the language data is missing or
                    // unsupported, so speech runs only for zero or above. QUEUE_FLUSH drops
                    // anything still queued, and "sentinel" is the utterance id.
                    tts.speak(
                        text,
                        TextToSpeech.QUEUE_FLUSH,
                        null,
                        "sentinel",
                    )
                } else {
                    // toast receives this message whenever ttsReady is false or setLanguage
                    // returns a negative code.
                    toast.invoke(
                        "Máy chưa cài giọng đọc tiếng Việt",
                    )
                }
                Unit
            }

            1 -> {
                val circle = first as String
                val mem = second as String
                val d = third as JSONObject
                // The alert id joins "d", the circle and the member, so circle "c1" and member
                // "m2" give "dc1m2". getString throws JSONException if context_vi is absent, and
                // then no copy is made.
                val prev = arg as CircleState
                // The new alert goes in front of the existing ones
                prev.copy(
                    duress_alerts = listOf(
                        DuressAlert(
                            "d" + circle + mem,
                            Objects.requireNonNull(
                                mem,
                            ),
                            Objects.requireNonNull(
                                d.getString("context_vi"),
                            ),
                            Objects.requireNonNull(
                                circle,
                            ),
                        ),
                    ) + prev.duress_alerts,
                )
            }

            else -> {
                val j = second as Journey
                val e = third as RiskEvent?
                val prev = arg as CircleState

                // Finds the index of the first journey whose id equals j.id, leaving -1 when none
                // matches.
                val jourList = prev.journeys
                var jourIdx = -1
                var jourIndex = 0
                for (jourNext in jourList) {
                    if (jourNext.id.equals(
                            j.id,
                        )
                    ) {
                        jourIdx = jourIndex
                        break
                    }
                    jourIndex++
                }

                // Replace the journey with the same id, or put the new one first
                val journeyList: List<Journey>
                if (jourIdx >= 0) {
                    // The list is copied before set, so the old state's journeys stay untouched.
                    // For example, [A, B] with j sharing B's id gives [A, j], while a new id C
                    // gives [j, A, B].
                    val jrn = ArrayList(
                        jourList,
                    )
                    jrn.set(
                        jourIdx,
                        j,
                    )
                    journeyList = jrn
                } else {
                    journeyList = listOf(j) + jourList
                }

                var feedList = prev.events

                if (e != null) {
                    // Drop any earlier copy of the event, then append it
                    val lst = ArrayList<RiskEvent>()
                    // Keeps every event whose id differs from e.id, keeping the original order.
                    for (evtNext in feedList) {
                        if (!evtNext.id.equals(e.id)) {
                            lst.add(
                                evtNext,
                            )
                        }
                    }
                    // e always ends up last. For example, events [x, e_old, y] become [x, y, e].
                    // When e is null, events are left as they were.
                    feedList = lst + e
                }

                prev.copy(
                    journeys = journeyList,
                    events = feedList,
                )
            }
        }
    }
}
