/*
 * Dispatches one pushed JSON event, chosen by classId, to LiveStore.onRealtime or
 * SyncService.onEvent, casting the bound receiver to the type that handler expects: a LiveStore or a
 * SyncService. Each branch casts both param1 and receiver, so a classId paired with the wrong
 * receiver or argument fails with ClassCastException. The branches share no state; everything they
 * read or change lives on the receiver.
 */
package vn.talrilio.app.sense

import java.util.Collections
import java.util.Objects

import kotlin.jvm.internal.FunctionReferenceImpl

import kotlinx.coroutines.launch

import org.json.JSONObject

import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.onRealtime
import vn.talrilio.app.data.parseAlert
import vn.talrilio.app.data.parseEvent
import vn.talrilio.app.data.parseJourney
import vn.talrilio.app.data.parseProposal
import vn.talrilio.app.data.SimProgress
import vn.talrilio.app.sync.SyncService

// Bound function reference shared by several call sites; classId selects which target is invoked.
class SenseHubInitFunction(arity: Int, receiver: Any?, owner: Class<*>?, name: String, signature: String, flags: Int, flags2: Int, private val classId: Int) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any?, Any?> {
    /**
     * classId 4 goes to the LiveStore, every other classId to the SyncService; returns Unit.
     */
    override fun invoke(param1: Any?): Any? {
        return when (classId) {
            4 -> {
                val jSONObject = param1 as JSONObject
                val liveStore = receiver as LiveStore
                liveStore.onRealtime(jSONObject)
            }
            else -> {
                val jSONObject = param1 as JSONObject
                val syncService = receiver as SyncService
                syncService.onEvent(jSONObject)
            }
        }
    }
}
