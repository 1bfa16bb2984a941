/*
 * Checks that two DeviceKeys stores, each given the other's sentinel_dh public key, derive
 * byte-identical pair secrets when the last two arguments are swapped between the calls.
 */
package vn.talrilio.app.crypto

import android.content.Context
import android.content.ContextWrapper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceKeysTest {
    @Test fun pairSecretIsSameFromBothSides() {
        val app = RuntimeEnvironment.getApplication()
        // A second device: the same app with its own private storage.
        val other = object : ContextWrapper(app) {
            // Only getSharedPreferences is redirected, by appending _b to each file name.
            override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences(name + "_b", mode)
        }
        val a = DeviceKeys(app)
        val b = DeviceKeys(other)
        assertArrayEquals(
            a.pairSecret(b.spki("sentinel_dh"), "c1", "m1", "m2"),
            b.pairSecret(a.spki("sentinel_dh"), "c1", "m2", "m1"),
        )
    }
}
