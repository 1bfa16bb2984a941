/*
 * Drives AccountRepo.resolve through the gates a device meets against the in-process server:
 * SignIn, Profile, Family, NeedsPins and Ready for one account, then Pending for a second device
 * that joins by code, and NewDevice for a wiped device signing in with the first email. Each step
 * changes server or local state before the next answer is checked.
 */
package vn.talrilio.app.data

import android.content.Context
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.talrilio.app.TestServer

@RunWith(RobolectricTestRunner::class)
class AccountRepoResolveTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val server = TestServer.server
    /**
     * The nanoTime suffix makes each run's emails new, because the one server per JVM keeps
     * accounts across tests.
     */
    private val run = System.nanoTime()

    /** A phone with no keys and no session yet. */
    private fun freshDevice(): AccountRepo {
        // Every device shares one application context, so each call also wipes the previous repo's
        // files; each device finishes its steps before the next one is made.
        for (f in listOf("sentinel_keys", "sentinel_session")) ctx.getSharedPreferences(f, Context.MODE_PRIVATE).edit().clear().commit()
        return AccountRepo(ctx)
    }

    private suspend fun AccountRepo.signIn(email: String) {
        api.sendEmailOtp(email)
        // Uses the code the server recorded for this email; the !! throws if no code was sent.
        api.verifyEmailOtp(email, server.lastCode(email)!!)
    }

    @Test fun resolveFollowsTheServersAnswers() = runBlocking {
        val emailA = "a$run@test.vn"
        val a = freshDevice()
        assertEquals(Gate.SignIn, a.resolve())
        a.signIn(emailA)
        assertEquals(Gate.Profile(emailA), a.resolve())
        a.api.call("profile-upsert", JSONObject().put("full_name", "Lê Văn An").put("phone", "0901234567"))
        assertTrue(a.resolve() is Gate.Family)
        val code = a.createFamily("Nhà Lê", "An", "bố", "35_54")
        assertEquals(Gate.NeedsPins, a.resolve())
        // Writing both hashes straight into prefs is enough to move resolve past NeedsPins.
        a.session.p.edit().putString("pin_hash", "p").putString("duress_hash", "d").commit()
        val ready = a.resolve() as Gate.Ready
        assertEquals(a.session.circleId, ready.circleId)

        val b = freshDevice()
        b.signIn("b$run@test.vn")
        b.api.call("profile-upsert", JSONObject().put("full_name", "Lê Thị Bình").put("phone", "0907654321"))
        b.joinFamily(code, "Bình", "con", "18_34", true)
        // b waits in the same circle, identified by the fingerprint of its own sentinel_sign key.
        assertEquals(Gate.Pending(ready.circleId, "Nhà Lê", deviceFingerprint(b.keys.spki("sentinel_sign"))), b.resolve())

        val a2 = freshDevice()
        a2.signIn(emailA)
        // The same email on wiped storage finds the existing member, with requested still false.
        val nd = a2.resolve() as Gate.NewDevice
        assertEquals(ready.memberId to false, nd.memberId to nd.requested)
        assertEquals(deviceFingerprint(a2.keys.spki("sentinel_sign")), nd.fingerprint)
    }
}
