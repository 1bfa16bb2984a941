/*
 * Handles one realtime change record for the store: a notification when the app context is set,
 * then the matching state change.
 */
package vn.talrilio.app.data

import java.util.Collections
import java.util.Objects
import kotlinx.coroutines.launch
import org.json.JSONObject
import vn.talrilio.app.sync.Push

fun LiveStore.onRealtime(jSONObject: JSONObject) {
    val liveStore = this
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
                liveStore.update { it.upsertJourney(parseJourney, riskEvent) }
            }
        }
        "presence.updated" -> liveStore.update { RealtimeUpsert(liveStore, jSONObject, 3)(it) as CircleState }
        "ledger.appended" -> {
            val parseLedger = vn.talrilio.app.data.parseLedger(jSONObject.getJSONObject("entry"))
            liveStore.update { it.appendLedgerLocked(parseLedger) }
            if (parseLedger.entry_type == "member_added" || parseLedger.entry_type == "device_added") {
                // A new member or device triggers a resync through launch.
                liveStore.launch("Đồng bộ") { refresh() }
            }
        }
        "verify.upserted" -> liveStore.update { RealtimeUpsert(liveStore, jSONObject, 0)(it) as CircleState }
        "alert.upserted" -> {
            val alert = parseAlert(jSONObject.getJSONObject("alert"))
            if (!liveStore.hiddenJourneys.contains(alert.journey_id)) {
                liveStore.update { AlertUpsert(liveStore, alert, 0)(it) as CircleState }
            }
        }
        "alert.escalated" -> {}
        "incident.upserted" -> liveStore.update { RealtimeUpsert(liveStore, jSONObject, 1)(it) as CircleState }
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
            liveStore.update { TwoValueCallback(parseProposal, 1, liveStore)(it) as CircleState }
        }
        "duress.raised" -> {
            val string2 = jSONObject.getString("member_id")
            // Duress raised by the local member changes nothing here; for anyone else
            // the state is marked and a resync is launched.
            if (string2 != liveStore.me) {
                liveStore.update { it.markDuress(optString, string2, jSONObject) }
                liveStore.launch("Đồng bộ") { refresh() }
            }
        }
        "member.removed" -> {
            val string3 = jSONObject.getString("member_id")
            // A removed member is dropped locally in every case, but a resync is
            // launched only when the member is not me.
            liveStore.update { it.removeMemberLocal(string3) }
            if (string3 != liveStore.me) {
                liveStore.launch("Đồng bộ") { refresh() }
            }
        }
        "circle.status_changed" -> {
            // Status changes are dropped while snapshot is null.
            liveStore.snapshot?.let { state ->
                liveStore.snapshot = state.copy(circle_status = jSONObject.getString("status"))
            }
        }
        "member.updated" -> liveStore.update { RealtimeUpsert(liveStore, jSONObject, 2)(it) as CircleState }
        else -> {}
    }
}

/** Replaces the journey with the same id (or puts [j] first) and moves [e], if any, to the end of the events. */
fun CircleState.upsertJourney(j: Journey, e: RiskEvent?): CircleState {
    val index = journeys.indexOfFirst { it.id == j.id }
    val journeyList = if (index >= 0) ArrayList(journeys).also { it[index] = j } else listOf(j) + journeys
    // e always ends up last: events [x, e_old, y] become [x, y, e]; with no e they stay as they were.
    val feedList = if (e != null) events.filter { it.id != e.id } + e else events
    return copy(journeys = journeyList, events = feedList)
}

/** Puts a duress card for [memberId] in front; its id joins "d", [at] and the member id. */
fun CircleState.markDuress(at: String, memberId: String, d: JSONObject): CircleState =
    copy(duress_alerts = listOf(DuressAlert("d" + at + memberId, memberId, d.getString("context_vi"), at)) + duress_alerts)

/** Appends [entry] only when it follows the last held entry; the head hash is taken from it either way. */
fun CircleState.appendLedgerLocked(entry: LedgerEntry): CircleState {
    val appended = ledger.isNotEmpty() && ledger.last().seq == entry.seq - 1
    return copy(ledger = if (appended) ledger + entry else ledger, ledger_head = entry.hash)
}
