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

internal class LaunchedEffectAction(private val kind: Int, private val first: Any?, private val second: Any?, private val third: Any?) {
    fun run(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> {
                val s = first as LiveStore
                // The callback runs only once a snapshot exists and no member matches the gate's
                // memberId, so nothing fires before data loads.
                if (s.snapshot != null && s.state.members.none { it.id == (third as Gate.Ready).memberId }) (second as () -> Unit)()
                Unit
            }
            2 -> { val store = first as LiveStore; val deviceId = second as String; val code = third as String
                // The code is uppercased and stripped to A–Z and 0–9, so "ab-12 c" is signed as
                // "AB12C". Fields are newline-joined in a fixed order that the verifier must
                // match.
                store.keys.sign(listOf("SENTINEL-LINK-v1", store.circleId, store.me, deviceId,
                    code.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }).joinToString("\n"), false) }
            3 -> { val days = second as String
                (first as LiveStore).keys.sign(listOf("SENTINEL-ENDORSE-v1", first.circleId, days, (third as Device).id, third.public_key).joinToString("\n"), false) }
            4 -> { launchResolveGate(scope, second as AccountRepo, third as MutableState<Gate>)
                Unit }
            5 -> { val acked = second as MutableList<String>; val a = first as Alert?; val ctx = third as AppCtx
                if (a != null) {
                    // The key joins id and level, so an acknowledged alert reopens if its level
                    // changes.
                    val k = a.id + a.level
                    if (k !in acked) { acked.add(k); ctx.stack.add(Screen.PAlert(a.id)) }
                }
                Unit }
            else -> { val seen = second as MutableList<String>; val vr = (first as List<VerifyRequest>).firstOrNull { "v${it.id}" !in seen }
                if (vr != null) { seen.add("v${vr.id}"); (third as AppCtx).stack.add(Screen.PVerifyResult(vr.id)) }
                Unit }
        }
    }
}
