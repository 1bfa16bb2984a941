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

fun LiveStore.onRealtime(record: JSONObject) {
    // "at" is read once here and later handed to markDuress; optString gives an empty
    // string for a missing key, whereas the getString, getInt and getJSONObject calls
    // below throw JSONException.
    val at = record.optString("at")
    // Notifications are only built when appContext is set, but the state changes
    // further down run regardless.
    appContext?.let { context ->
        if (record.optString("type") == "member.updated") {
            record.optJSONObject("member")?.let { member ->
                val oldNames = names
                val id = member.optString("id")
                val displayName = member.optString("display_name")
                // names is replaced by a new map instead of being changed in place, so
                // a holder of the old map never sees it change; the first entry is an
                // immutable singleton map, which is why later entries copy into a
                // LinkedHashMap.
                names = if (oldNames.isEmpty()) {
                    Collections.singletonMap(id, displayName)
                } else {
                    LinkedHashMap(oldNames).also { it[id] = displayName }
                }
            }
        }
        // The notification is built after the names update so a member.updated event
        // already carries the new display name.
        Push.itemFromEvent(record, me, names, canApprove)?.let { eventItem ->
            Push.post(context, eventItem)
        }
    }
    when (record.optString("type")) {
        "journey.updated" -> {
            val journey = parseJourney(record.getJSONObject("journey"))
            val riskEvent = record.optJSONObject("event")?.let { parseEvent(it) }
            // A journey with a duress_signal gate for the local member is added to
            // hiddenJourneys, and this branch never removes ids; hidden journeys and
            // alerts on them are never added to the state.
            if (riskEvent != null && riskEvent.gates.contains("duress_signal") && journey.member_id == me) {
                hiddenJourneys.add(journey.id)
            }
            if (!hiddenJourneys.contains(journey.id)) {
                update { it.upsertJourney(journey, riskEvent) }
            }
        }
        "presence.updated" -> update { RealtimeUpsert(this, record, 3)(it) as CircleState }
        "ledger.appended" -> {
            val entry = parseLedger(record.getJSONObject("entry"))
            update { it.appendLedgerLocked(entry) }
            if (entry.entry_type == "member_added" || entry.entry_type == "device_added") {
                // A new member or device triggers a resync through launch.
                launch("Đồng bộ") { refresh() }
            }
        }
        "verify.upserted" -> update { RealtimeUpsert(this, record, 0)(it) as CircleState }
        "alert.upserted" -> {
            val alert = parseAlert(record.getJSONObject("alert"))
            if (!hiddenJourneys.contains(alert.journey_id)) {
                update { AlertUpsert(this, alert, 0)(it) as CircleState }
            }
        }
        "alert.escalated" -> {}
        "incident.upserted" -> update { RealtimeUpsert(this, record, 1)(it) as CircleState }
        "sim.step" -> {
            // The SimProgress label is the first scenario's second value, or an empty
            // string when scenarioList is empty.
            val title = scenarioList.firstOrNull()?.second ?: ""
            sim = SimProgress(record.getInt("step"), record.getInt("total"), title, Objects.requireNonNull(record.getString("caption_vi")))
            // onSimFinished is launched on the store's scope once the reported step
            // equals total.
            if (record.getInt("step") == record.getInt("total")) {
                scope.launch { onSimFinished() }
            }
        }
        "proposal.upserted" -> {
            val proposal = parseProposal(record.getJSONObject("proposal"))
            update { TwoValueCallback(proposal, 1, this)(it) as CircleState }
        }
        "duress.raised" -> {
            val memberId = record.getString("member_id")
            // Duress raised by the local member changes nothing here; for anyone else
            // the state is marked and a resync is launched.
            if (memberId != me) {
                update { it.markDuress(at, memberId, record) }
                launch("Đồng bộ") { refresh() }
            }
        }
        "member.removed" -> {
            val memberId = record.getString("member_id")
            // A removed member is dropped locally in every case, but a resync is
            // launched only when the member is not me.
            update { it.removeMemberLocal(memberId) }
            if (memberId != me) {
                launch("Đồng bộ") { refresh() }
            }
        }
        "circle.status_changed" -> {
            // Status changes are dropped while snapshot is null.
            snapshot?.let { state ->
                snapshot = state.copy(circle_status = record.getString("status"))
            }
        }
        "member.updated" -> update { RealtimeUpsert(this, record, 2)(it) as CircleState }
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
