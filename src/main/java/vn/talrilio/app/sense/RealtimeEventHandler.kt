/*
 * Dispatches one pushed JSON event, chosen by kind, to LiveStore.onRealtime or
 * SyncService.onEvent, casting the bound receiver to the type that handler expects: a LiveStore or a
 * SyncService. Each branch casts both event and receiver, so a kind paired with the wrong
 * receiver or argument fails with ClassCastException. The branches share no state; everything they
 * read or change lives on the receiver.
 */
package vn.talrilio.app.sense

import kotlin.jvm.internal.FunctionReferenceImpl

import org.json.JSONObject

import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.onRealtime
import vn.talrilio.app.sync.SyncService

// Bound function reference shared by several call sites; kind selects which target is invoked.
class RealtimeEventHandler(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, flags2: Int, private val kind: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * kind 4 goes to the LiveStore, every other kind to the SyncService; returns Unit.
     */
    override fun invoke(event: Any?): Any? {
        return when (kind) {
            4 -> {
                val json = event as JSONObject
                (receiver as LiveStore).onRealtime(json)
            }
            else -> {
                val json = event as JSONObject
                (receiver as SyncService).onEvent(json)
            }
        }
    }
}
