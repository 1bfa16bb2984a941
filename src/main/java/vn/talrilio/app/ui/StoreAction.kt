/*
 * Runs one of three actions on a shared LiveStore, chosen by id. Id 0 and every id above 2 start
 * the same sense-queue flush. Id 1 reads the realtime topic, and id 2 resyncs the
 * store.
 */
package vn.talrilio.app.ui

import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.sense.SenseHub

/** Store actions of the app UI, selected by [id]. */
class StoreAction(val store: LiveStore, val id: Int) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (id) {
            0 -> {
                // The flush starts only when a snapshot exists and the store is not unlinked;
                // otherwise nothing runs and Unit is still returned.
                if (store.snapshot != null && !store.unlinked) SenseHub.flush()
                return Unit
            }
            1 -> return store.realtimeTopic
            2 -> {
                store.resync()
                return Unit
            }
            else -> {
                if (store.snapshot != null && !store.unlinked) SenseHub.flush()
                return Unit
            }
        }
    }
}
