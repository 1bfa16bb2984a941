/*
 * Runs one of three actions on a shared LiveStore, chosen by id. Id 0 and every id above 2 start
 * the same flush job in the store's scope. Id 1 reads the realtime topic, and id 2 starts a
 * labelled sync job through store.launch.
 */
package vn.talrilio.app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.`LiveStore$start$3`
import vn.talrilio.app.sense.`SenseHub$flushFromJob$1`

/** Store actions of the app UI, selected by [id]. */
class AppLambda29(val store: LiveStore, val id: Int) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (id) {
            0 -> {
                // The flush starts only when a snapshot exists and the store is not unlinked;
                // otherwise nothing runs and Unit is still returned.
                if (store.snapshot != null && !store.unlinked) {
                    store.scope.launch(
                        block = `SenseHub$flushFromJob$1`(store, null, 23) as suspend CoroutineScope.() -> Unit,
                    )
                }
                return Unit
            }
            1 -> return store.realtimeTopic
            2 -> {
                store.launch("Đồng bộ", `LiveStore$start$3`(store, null, 5))
                return Unit
            }
            else -> {
                if (store.snapshot != null && !store.unlinked) {
                    store.scope.launch(
                        block = `SenseHub$flushFromJob$1`(store, null, 23) as suspend CoroutineScope.() -> Unit,
                    )
                }
                return Unit
            }
        }
    }
}
