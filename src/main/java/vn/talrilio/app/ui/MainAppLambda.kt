/*
 * Dispatches on an integer kind to one of several small actions, reading three untyped parameters
 * through casts that must match that kind, or the cast throws. The actions are: calling a callback
 * when a member is gone, signing link and endorse payloads, re-resolving the gate, and pushing
 * alert or verify-result screens at most once per key.
 */
@file:Suppress("UNCHECKED_CAST")

package vn.talrilio.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.Device
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.VerifyRequest

internal class MainAppLambda(private val kind: Int, private val p0: Any?, private val p1: Any?, private val p2: Any?) {
    fun run(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> {
                val s = p0 as LiveStore
                // The callback runs only once a snapshot exists and no member matches the gate's
                // memberId, so nothing fires before data loads.
                if (s.snapshot != null && s.state.members.none { it.id == (p2 as Gate.Ready).memberId }) (p1 as () -> Unit)()
                Unit
            }
            2 -> { val store = p0 as LiveStore; val deviceId = p1 as String; val code = p2 as String
                // The code is uppercased and stripped to A–Z and 0–9, so "ab-12 c" is signed as
                // "AB12C". Fields are newline-joined in a fixed order that the verifier must
                // match.
                store.keys.sign(listOf("SENTINEL-LINK-v1", store.circleId, store.me, deviceId,
                    code.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }).joinToString("\n"), false) }
            3 -> { val days = p1 as String
                (p0 as LiveStore).keys.sign(listOf("SENTINEL-ENDORSE-v1", p0.circleId, days, (p2 as Device).id, p2.public_key).joinToString("\n"), false) }
            4 -> { launchResolveGate(scope, p1 as AccountRepo, p2 as MutableState<Gate>)
                Unit }
            5 -> { val acked = p1 as MutableList<String>; val a = p0 as Alert?; val ctx = p2 as AppCtx
                if (a != null) {
                    // The key joins id and level, so an acknowledged alert reopens if its level
                    // changes.
                    val k = a.id + a.level
                    if (k !in acked) { acked.add(k); ctx.stack.add(Screen.PAlert(a.id)) }
                }
                Unit }
            else -> { val seen = p1 as MutableList<String>; val vr = (p0 as List<VerifyRequest>).firstOrNull { "v${it.id}" !in seen }
                if (vr != null) { seen.add("v${vr.id}"); (p2 as AppCtx).stack.add(Screen.PVerifyResult(vr.id)) }
                Unit }
        }
    }
}
