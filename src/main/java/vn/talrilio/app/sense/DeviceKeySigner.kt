/*
 * Wraps DeviceKeys as a function that signs a string, always passing false as sign's second
 * argument.
 */
package vn.talrilio.app.sense

import vn.talrilio.app.crypto.DeviceKeys

/** Signs the given string with the device keys. */
public class DeviceKeySigner(
    private val keys: DeviceKeys,
    private val kind: Int,
) : Function1<String, Any?> {
    override fun invoke(message: String): Any? =
        when (kind) {
            0 -> keys.sign(message, false)
            1 -> keys.sign(message, false)
            else -> keys.sign(message, false)
        }
}
