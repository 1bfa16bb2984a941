/*
 * This device's EC P-256 key pairs ("sentinel_sign", "sentinel_duress", "sentinel_dh"), made on
 * first use and kept as PKCS8/X.509 Base64 in the private SharedPreferences "sentinel_keys".
 */
package vn.talrilio.app.crypto

import android.content.Context
import android.os.Build
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import org.json.JSONObject

class DeviceKeys(context: Context) {
    private val prefs = context.getSharedPreferences("sentinel_keys", Context.MODE_PRIVATE)

    private fun b64(b: ByteArray) = Base64.encodeToString(b, Base64.NO_WRAP)
    private fun publicKey(spki: String) = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(spki, Base64.NO_WRAP)))

    private fun pair(alias: String): KeyPair = synchronized(DeviceKeys::class.java) {
        val pub = prefs.getString("${alias}_pub", null)
        val priv = prefs.getString("${alias}_priv", null)
        if (pub != null && priv != null) {
            return KeyPair(publicKey(pub), KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(priv, Base64.NO_WRAP))))
        }
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        prefs.edit().putString("${alias}_pub", b64(kp.public.encoded)).putString("${alias}_priv", b64(kp.private.encoded)).commit()
        kp
    }

    /** Base64 X.509 SubjectPublicKeyInfo of [alias]'s public key. */
    fun spki(alias: String): String = b64(pair(alias).public.encoded)

    /** SHA256withECDSA (DER, Base64) over msg; [duress] signs with the duress key. */
    fun sign(msg: String, duress: Boolean = false): String = Signature.getInstance("SHA256withECDSA").run {
        initSign(pair(if (duress) "sentinel_duress" else "sentinel_sign").private)
        update(msg.toByteArray())
        b64(sign())
    }

    fun enrollJson(): JSONObject = JSONObject()
        .put("public_key", spki("sentinel_sign"))
        .put("duress_public_key", spki("sentinel_duress"))
        .put("dh_public_key", spki("sentinel_dh"))
        .put("model", Build.MODEL)
        .put("platform", "android")

    /** ECDH with the peer's DH key, bound to the circle and both member ids in either order. */
    fun pairSecret(peerDhPublicKey: String, circleId: String, me: String, peer: String): ByteArray {
        val ka = KeyAgreement.getInstance("ECDH")
        ka.init(pair("sentinel_dh").private)
        ka.doPhase(publicKey(peerDhPublicKey), true)
        val ids = listOf(me, peer).sorted()
        return MessageDigest.getInstance("SHA-256")
            .digest(ka.generateSecret() + "SENTINEL-PAIR-v1|$circleId|${ids[0]}|${ids[1]}".toByteArray())
    }
}
