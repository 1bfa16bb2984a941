/*
 * Runs verifyLedgerChain over two hand-built entries: the chain as built must verify with a null
 * result, and a copy whose second entry has one role removed must give a message naming #2.
 */
package vn.talrilio.app.crypto

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.talrilio.app.data.LedgerEntry

@RunWith(RobolectricTestRunner::class)
class LedgerTest {
    // Hashes made by the replacement server's ledger code (stubs Ledger.Chain) for these entries.
    private val genesis = "b59c010a6f4fcb7b15313ddb5c2b17850010127d37d29ddf44bbca0fdc1d5873"
    private val h1 = "de564d91542c44e49ff797d03c8c712833a40ee396c10aa01994f624c8c2e981"
    private val h2 = "3090f85325f6b5d903a412c8fe059b797e729cb7ea1ac3521965f81fb2e3f520"
    private val at = "2026-01-05T10:00:00Z"
    /**
     * The name holds quotes, a newline and non-ASCII letters, and the member id holds a slash, so
     * the check also covers how these characters go into the hashed form.
     */
    private val e1 = LedgerEntry(1, "c1", genesis, "member_added", mapOf("member_id" to "m/1", "name" to "Bà \"Tư\"\nHà Nội"), at, h1)
    /**
     * Only the roles list varies, so dropping observer leaves h2 no longer matching the entry's
     * contents.
     */
    private fun e2(roles: List<String>) = LedgerEntry(2, "c1", h1, "role_changed", mapOf("roles" to roles, "member_id" to "m2"), at, h2)

    @Test fun acceptsServerChainAndNamesAlteredEntry() {
        assertNull(verifyLedgerChain(genesis, listOf(e1, e2(listOf("voter", "observer")))))
        assertTrue(verifyLedgerChain(genesis, listOf(e1, e2(listOf("voter")))).orEmpty().contains("#2"))
    }
}
