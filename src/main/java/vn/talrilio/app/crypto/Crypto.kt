/*
 * Seals short notes (e.g. verify answers' note_ciphertext) with AES-256-GCM under a key made for
 * this process; output is Base64 of IV followed by ciphertext.
 */
package vn.talrilio.app.crypto

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

object Crypto {
    private val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()

    fun encrypt(text: String): String {
        val c = Cipher.getInstance("AES/GCM/NoPadding")
        c.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(c.iv + c.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
