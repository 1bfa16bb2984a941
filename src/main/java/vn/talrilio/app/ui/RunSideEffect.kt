/*
 * Runs one side effect on an untyped target, casting it to the type that kind expects; a
 * mismatched target throws.
 */
package vn.talrilio.app.ui

import android.content.Context
import vn.talrilio.app.data.active
import vn.talrilio.app.sense.SenseHub
import vn.talrilio.app.sense.SenseListenerService

/**
 * Launched side effects, selected by kind: 0 sets up the sense hub,
 * 1 registers or unregisters the listener service's sensors, and any other
 * value pops the current screen.
 */
internal fun runSideEffect(target: Any, kind: Int): Unit {
    when (kind) {
        0 -> {
            // init receives the Context before flush runs.
            SenseHub.init(target as Context)
            SenseHub.flush()
        }
        1 -> {
            val service = target as SenseListenerService
            // active(service) picks the branch. When it is true, sensors are registered and the
            // catch-up calls follow; otherwise only sensors are unregistered.
            if (active(service)) {
                service.registerSensors()
                service.catchUpInstalls()
                service.catchUpOttCalls()
            } else {
                service.unregisterSensors()
            }
        }
        else -> {
            (target as AppCtx).pop()
        }
    }
}
