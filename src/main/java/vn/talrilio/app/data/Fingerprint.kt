package vn.talrilio.app.data

import java.security.MessageDigest
import vn.talrilio.app.crypto.WORDLIST_VI_V1

/** Three words for comparing a device key on two screens: the first 3 bytes of SHA-256(spki) as word indices. */
fun deviceFingerprint(spki: String): List<String> =
    MessageDigest.getInstance("SHA-256").digest(spki.toByteArray(Charsets.UTF_8))
        .take(3).map { WORDLIST_VI_V1[it.toInt() and 0xff] }
