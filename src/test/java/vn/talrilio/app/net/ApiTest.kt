/*
 * Tests Api against an OkHttp MockWebServer: request signing and the names that skip it, one token
 * refresh after a 401 followed by a retry, and turning an error body into ApiError. setUp seeds
 * Session with tokens valid for an hour, circle c1 and device d1, signs with DeviceKeys, and sets
 * the private url field by reflection so calls reach the mock. Each test queues its responses in
 * the order its requests will arrive.
 */
package vn.talrilio.app.net

import android.util.Base64
import org.robolectric.RuntimeEnvironment
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.talrilio.app.crypto.DeviceKeys

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    private val server = MockWebServer()
    private lateinit var keys: DeviceKeys
    private lateinit var api: Api

    @Before fun setUp() {
        server.start()
        val ctx = RuntimeEnvironment.getApplication()
        val session = Session(ctx)
        session.p.edit().putString("access_token", "a1").putString("refresh_token", "r1")
            .putLong("expires_at", System.currentTimeMillis() / 1000 + 3600).putString("user_id", "u1").apply()
        session.circleId = "c1"
        session.setDeviceId("c1", "d1")
        keys = DeviceKeys(ctx)
        // The lambda is the signer Api uses for request signatures.
        api = Api(session) { keys.sign(it) }
        // Points this Api at the mock server instead of BuildConfig's URL (that port may be taken by the stub server).
        Api::class.java.getDeclaredField("url").apply { isAccessible = true }.set(api, server.url("").toString().trimEnd('/'))
    }

    @After fun tearDown() = server.shutdown()

    private fun ok(body: String = "{}") = MockResponse().setBody(body)

    @Test fun signsCallsExceptUnsignedNames() = runBlocking {
        // Two queued responses for two calls; takeRequest returns requests in arrival order, so
        // the first is vote-cast.
        server.enqueue(ok()); server.enqueue(ok())
        api.call("vote-cast", JSONObject().put("url", "a/b"))
        api.call("profile-get")
        val signed = server.takeRequest()
        assertEquals("d1", signed.getHeader("x-sentinel-device"))
        val body = signed.body.readUtf8()
        // The body hash is the lowercase hex SHA-256 of the raw request body.
        val hash = MessageDigest.getInstance("SHA-256").digest(body.toByteArray()).joinToString("") { "%02x".format(it) }
        // Rebuilds the signed message: prefix, call name, timestamp header, body hash and user id,
        // joined by pipes.
        val msg = "SENTINEL-REQ-v1|vote-cast|${signed.getHeader("x-sentinel-ts")}|$hash|u1"
        // The key comes from the base64 X.509 form of sentinel_sign, so a valid signature proves
        // the signing key was used.
        val pub = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(keys.spki("sentinel_sign"), Base64.NO_WRAP)))
        val v = Signature.getInstance("SHA256withECDSA").apply { initVerify(pub); update(msg.toByteArray()) }
        assertTrue(v.verify(Base64.decode(signed.getHeader("x-sentinel-sig"), Base64.NO_WRAP)))
        // profile-get goes out without a signature header.
        assertNull(server.takeRequest().getHeader("x-sentinel-sig"))
    }

    @Test fun unauthorizedRefreshesOnceThenRetries() = runBlocking {
        // Queue order: the 401, the refresh-token answer, then the retried call's result.
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":{"code":"unauthorized","message_vi":"Hết phiên"}}"""))
        server.enqueue(ok("""{"access_token":"a2","refresh_token":"r2","expires_in":3600,"user":{"id":"u1"}}"""))
        server.enqueue(ok("""{"done":true}"""))
        assertTrue(api.call("circle-snapshot").getBoolean("done"))
        server.takeRequest()
        // The first request is the failed call, the second is the refresh grant, and the third
        // carries the new token a2.
        assertEquals("/auth/v1/token?grant_type=refresh_token", server.takeRequest().path)
        assertEquals("Bearer a2", server.takeRequest().getHeader("Authorization"))
    }

    @Test fun errorBodyBecomesApiError() = runBlocking {
        // The error code and message_vi must reach ApiError.code and messageVi; fail() catches a
        // call that returns normally.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error":{"code":"validation_failed","message_vi":"Dữ liệu không hợp lệ"}}"""))
        try {
            api.call("incident-create")
            fail()
        } catch (e: ApiError) {
            assertEquals("validation_failed", e.code)
            assertEquals("Dữ liệu không hợp lệ", e.messageVi)
        }
    }
}
