/*
 * Action that refreshes the gate state, choosing its path by kind. Most cases call
 * launchResolveGate directly, some after first setting Gate.Loading. One case runs
 * resolveGate inside a coroutine on the given scope instead. Every case shares the same scope,
 * repository and state holder.
 */
package vn.talrilio.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate

class RefreshGateAction(
    private val scope: CoroutineScope,
    private val repo: AccountRepo,
    private val state: MutableState<Gate>,
    private val kind: Int
) : Function0<Unit> {

    /**
     * Takes the same three values in a different order and forwards them unchanged, together with
     * kind.
     */
    constructor(state: MutableState<Gate>, scope: CoroutineScope, repo: AccountRepo, kind: Int) :
        this(scope, repo, state, kind)

    override fun invoke() {
        // Cases 0, 1, 3 and 5 write Gate.Loading before resolving, so the state reads Loading when
        // resolution starts. Cases 4, 6, 7 and any other id resolve without touching the current
        // state first.
        when (kind) {
            0 -> {
                state.value = Gate.Loading
                launchResolveGate(scope, repo, state)
            }
            1 -> {
                state.value = Gate.Loading
                launchResolveGate(scope, repo, state)
            }
            2 -> {
                // Only this case wraps its work in scope.launch rather than calling the resolver
                // directly.
                scope.launch { resolveGate(repo, state) }
            }
            3 -> {
                state.value = Gate.Loading
                launchResolveGate(scope, repo, state)
            }
            4 -> {
                launchResolveGate(scope, repo, state)
            }
            5 -> {
                state.value = Gate.Loading
                launchResolveGate(scope, repo, state)
            }
            6 -> {
                launchResolveGate(scope, repo, state)
            }
            7 -> {
                launchResolveGate(scope, repo, state)
            }
            else -> {
                launchResolveGate(scope, repo, state)
            }
        }
    }
}
