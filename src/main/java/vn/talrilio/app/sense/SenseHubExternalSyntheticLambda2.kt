/*
 * Wraps DeviceKeys as a function that signs a string, always passing false as sign's second
 * argument.
 */
package vn.talrilio.app.sense

import vn.talrilio.app.crypto.DeviceKeys

/** Signs the given string with the device keys. */
public class SenseHubExternalSyntheticLambda2(
    private val /* synthetic */ keys: DeviceKeys,
    private val /* synthetic */ classId: Int,
) : Function1<String, Any?> {
    override fun invoke(p1: String): Any? =
        when (classId) {
            0 -> keys.sign(p1, false)
            1 -> keys.sign(p1, false)
            else -> keys.sign(p1, false)
        }
}
