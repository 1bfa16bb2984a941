/*
 * upsertProposal merges one proposal into a CircleState. LiveStoreFunction0 carries two captured
 * values and a selector so that one class can act as several single-argument callbacks: kind 4
 * records a marker's layout bounds and kind 5 saves the sense toggle. Any other kind installs a
 * lifecycle observer from a disposable effect.
 */
package vn.talrilio.app.data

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

/** Merges [proposal] as [me] sees it into the state. */
fun CircleState.upsertProposal(proposal: Proposal, me: String): CircleState {
    val state = this
    val proposals = state.proposals
    val duressVoters = state.duress_voters[proposal.id] ?: emptySet()
    // The caller's own duress vote is looked up under the proposal id and passed, with the
    // current time, to coverOwnDuress; every later lookup uses the id of the returned
    // proposal.
    val covered = coverOwnDuress(proposal, duressVoters.contains(me), System.currentTimeMillis())
    val id = covered.id
    val existing = proposals.firstOrNull { it.id == id }
    // A settled proposal only takes the same outcome again.
    return if (existing != null && existing.status != ProposalStatus.open && existing.status != covered.status) {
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

/** UI callbacks that capture two values; [kind] selects which one runs. */
class LiveStoreFunction0(
    val first: Any?,
    val kind: Int,
    val second: Any?,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? = when (kind) {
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
            context.getSharedPreferences("sentinel_sense", 0).edit().putBoolean("enabled", enabled).apply()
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
