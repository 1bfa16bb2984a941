/*
 * Checks heuristicAnalysis on a scam text and a harmless family text. It asserts the stage, the
 * detected tactics in order, the impersonated party, the requested action and the abstain flag. It
 * also checks that redactPii replaces an account number, a one-time code and an email address with
 * the same four-dot mask.
 */
package vn.talrilio.app.sense

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.talrilio.app.data.Stage
import vn.talrilio.app.data.Tactic

@RunWith(RobolectricTestRunner::class)
class HeuristicTest {
    @Test fun onDeviceRulesAndPiiMask() {
        val scam = heuristicAnalysis("Cong an thông báo: chuyển tiền NGAY LẬP TỨC và giữ bí mật")
        assertEquals(Stage.S4, scam.stage)
        assertEquals(listOf(Tactic.uy_quyen, Tactic.khan_cap, Tactic.giu_bi_mat), scam.tactics)
        assertEquals("cong_an" to "chuyen_tien", scam.impersonating to scam.requested_action)
        val calm = heuristicAnalysis("Chào mẹ, tối nay con về ăn cơm")
        assertEquals(listOf(Stage.S0, "none", false), listOf(calm.stage, calm.requested_action, calm.abstain))
        assertEquals("STK ••••, OTP ••••, thư ••••", redactPii("STK 0123 456 789, OTP 482913, thư an.nguyen@gmail.com"))
    }
}
