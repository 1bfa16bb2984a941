/*
 * Carries two captured values and a selector so that one class can act as several single-argument
 * callbacks. Kinds 0 to 2 take a CircleState and return an updated copy. Kind 3 reports a finished
 * sense flush job, kind 4 records a marker's layout bounds and kind 5 saves the sense toggle. Any
 * other kind installs a lifecycle observer from a disposable effect. Nothing is kept between
 * calls, because each call reads only its captured pair and the argument.
 */
package vn.talrilio.app.data

import android.app.job.JobParameters
import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import vn.talrilio.app.sense.SenseFlushJob

/** State updates and UI callbacks that capture two values; [kind] selects which one runs. */
class TwoValueCallback(
    val first: Any?,
    val kind: Int,
    val second: Any?,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            // Replace every event of one journey with the freshly computed ones.
            val journeyEvents = first as List<RiskEvent>
            val journeyId = second as String
            val state = arg as CircleState
            // The other events keep their order and the new batch goes at the end, so a journey
            // with 3 stored events and 2 fresh ones ends with those 2 last, and an empty batch
            // simply removes that journey's events.
            state.copy(events = state.events.filter { it.journey_id != journeyId } + journeyEvents)
        }
        1 -> {
            val proposal = first as Proposal
            val store = second as LiveStore
            val state = arg as CircleState
            val proposals = state.proposals
            val duressVoters = state.duress_voters[proposal.id] ?: emptySet()
            // The caller's own duress vote is looked up under the proposal id and passed, with the
            // current time, to coverOwnDuress; every later lookup uses the id of the returned
            // proposal.
            val covered = coverOwnDuress(proposal, duressVoters.contains(store.me), System.currentTimeMillis())
            val id = covered.id
            val existing = proposals.firstOrNull { it.id == id }
            // A settled proposal only takes the same outcome again.
            if (existing != null && existing.status != ProposalStatus.open && existing.status != covered.status) {
                state
            } else {
                // An existing entry that is still open, or that has the same status, is replaced
                // at its position; an unknown id is put at the front of the list.
                val index = proposals.indexOfFirst { it.id == id }
                val updated = if (index >= 0) {
                    ArrayList(proposals).also { it[index] = covered }
                } else {
                    listOf(covered) + proposals
                }
                // distinctBy keeps the first signal of each id, so a signal already in the state
                // wins over evidence that carries the same id.
                val signals = (state.signals + covered.evidence).distinctBy { it.id }
                state.copy(signals = signals, proposals = updated)
            }
        }
        2 -> {
            val request = second as VerifyRequest
            val state = arg as CircleState
            val requests = state.verify_requests
            // A request with a known id replaces the old entry where it stands, and a new id is
            // put at the front.
            val index = requests.indexOfFirst { it.id == request.id }
            val updated = if (index >= 0) {
                ArrayList(requests).also { it[index] = request }
            } else {
                listOf(request) + requests
            }
            state.copy(verify_requests = updated)
        }
        3 -> {
            val job = first as SenseFlushJob
            val params = second as JobParameters
            val count = arg as Int
            // The second argument is the reschedule flag: a count of 3 asks for another run, while
            // 0 ends the job without one.
            job.jobFinished(params, count > 0)
            Unit
        }
        4 -> {
            // Remember where a member's marker sits in root coordinates.
            val bounds = first as SnapshotStateMap<Any?, Rect>
            val member = second as Member
            val coordinates = arg as LayoutCoordinates
            // Clipping is on, so for a marker that lies partly outside its parents only the
            // visible part is recorded; a later layout pass for the same member id overwrites the
            // earlier rect.
            bounds[member.id] = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
            Unit
        }
        5 -> {
            val context = first as Context
            val onChanged = second as () -> Any?
            val enabled = arg as Boolean
            // apply() updates the in-memory preferences at once and writes to disk later, so
            // onChanged, which is called right after, can already read the new value.
            context.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE).edit().putBoolean("enabled", enabled).apply()
            onChanged()
            Unit
        }
        else -> {
            val owner = first as LifecycleOwner
            val counter = second as MutableIntState
            val scope = arg as DisposableEffectScope
            // Each ON_RESUME adds one to the counter, so the count rises by one every time the
            // owner returns to the resumed state; all other events are ignored.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) counter.intValue++
            }
            owner.lifecycle.addObserver(observer)
            // Removing the observer on dispose keeps it from outliving the effect, and the
            // onDispose result is what this branch returns to the effect.
            scope.onDispose { owner.lifecycle.removeObserver(observer) }
        }
    }
}
