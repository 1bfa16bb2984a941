package vn.talrilio.app.data

import java.security.MessageDigest
import vn.talrilio.app.crypto.WORDLIST_VI_V1

/** Four words for comparing a device key on two screens: the first 4 bytes of SHA-256(spki) as word indices. */
fun deviceFingerprint(spki: String): List<String> =
    MessageDigest.getInstance("SHA-256").digest(spki.toByteArray(Charsets.UTF_8))
        .take(4).map { WORDLIST_VI_V1[it.toInt() and 0xff] }
