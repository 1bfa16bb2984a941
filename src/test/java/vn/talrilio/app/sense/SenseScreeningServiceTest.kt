/*
 * Checks how SenseHub's GateEngine treats screened numbers and call-state changes. An official
 * hotline is marked known and official, and answering it starts no tracked call. An unknown number
 * that is answered becomes a tracked call with its answer time. Dialled numbers follow the same
 * split, except that a dialled hotline only sets officialCallActive. Each test first resets the
 * hub and writes Sense-enabled and session preferences, so that SenseHub.init starts in a
 * signed-in state with Sense turned on.
 */
package vn.talrilio.app.sense

import android.content.Context
import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SenseScreeningServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun senseOn() {
        SenseTesting.resetSenseHub()
        app.getSharedPreferences("sentinel_sense", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit()
        app.getSharedPreferences("sentinel_session", Context.MODE_PRIVATE).edit().putString("circle_id", "c1")
            .putString("member_c1", "m1").putString("device_c1", "d1").putString("refresh_token", "r").commit()
        SenseHub.init(app)
    }

    /**
     * Simulates picking up: ringing at the given time, then off-hook 5 s later, which is the
     * answeredAt the second test expects.
     */
    private fun answer(at: Long) {
        SenseHub.onCallState(TelephonyManager.CALL_STATE_RINGING, at)
        SenseHub.onCallState(TelephonyManager.CALL_STATE_OFFHOOK, at + 5_000)
    }

    @Test fun unknownNumberIsTrackedAndOfficialHotlineIsNot() {
        val t = System.currentTimeMillis()
        SenseTesting.screen("+84 24 2220 0588")
        // The expected Screened copies the engine's own timestamp, so only the name and the flags
        // are really compared.
        assertEquals(GateEngine.Screened("BIDV", false, true, SenseHub.engine.incoming!!.at), SenseHub.engine.incoming)
        answer(t)
        assertNull(SenseHub.engine.call)
        // Going idle ends the first call before the second number is screened.
        SenseHub.onCallState(TelephonyManager.CALL_STATE_IDLE, t + 30_000)

        SenseTesting.screen("0987 654 321")
        val screened = SenseHub.engine.incoming!!
        assertEquals(true to false, screened.unknown to screened.official)
        val t2 = System.currentTimeMillis() + 60_000
        answer(t2)
        val call = SenseHub.engine.call!!
        // answeredAt is t2 + 5 000, the off-hook time, and the call counts as incoming.
        assertEquals(Triple("0987 654 321", t2 + 5_000, false), Triple(call.label, call.answeredAt, call.outgoing))
    }

    @Test fun dialledUnknownNumberIsAnOutgoingCallAndADialledHotlineOnlyMarksAnOfficialCall() {
        SenseTesting.screen("1900 545 413", outgoing = true)
        SenseHub.onCallState(TelephonyManager.CALL_STATE_OFFHOOK, System.currentTimeMillis())
        assertTrue(SenseHub.engine.officialCallActive)
        assertNull(SenseHub.engine.call)
        SenseHub.onCallState(TelephonyManager.CALL_STATE_IDLE, System.currentTimeMillis())

        SenseTesting.screen("0912 345 678", outgoing = true)
        SenseHub.onCallState(TelephonyManager.CALL_STATE_OFFHOOK, System.currentTimeMillis())
        assertEquals("0912 345 678" to true, SenseHub.engine.call!!.label to SenseHub.engine.call!!.outgoing)
    }
}
