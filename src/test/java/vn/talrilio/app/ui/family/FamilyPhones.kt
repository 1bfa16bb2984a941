package vn.talrilio.app.ui.family

import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import vn.talrilio.app.TestServer
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.ui.AppCtx
import vn.talrilio.app.ui.Screen
import vn.talrilio.app.otherPhone

/** One phone of a test family: its own prefs, account, store and AppCtx, against the replacement server. */
class Phone(tag: String) {
    private val app = RuntimeEnvironment.getApplication().also { TestServer.server }
    val repo = otherPhone(tag)
    val stack = mutableStateListOf<Screen>()
    val toasts = mutableListOf<String>()
    val dialed = mutableListOf<String>()
    var signedOut = false
    lateinit var ctx: AppCtx
    val store get() = ctx.store
    val me get() = ctx.me
    val circleId get() = store.circleId

    fun signUp(email: String, name: String) = runBlocking {
        repo.api.sendEmailOtp(email)
        repo.api.verifyEmailOtp(email, TestServer.server.lastCode(email)!!)
        repo.api.call("profile-upsert", JSONObject().put("full_name", name).put("phone", "0901234567"))
    }

    /** Builds the store and AppCtx for the ready account, loads the snapshot and shows [first]; [live] also starts realtime. */
    fun open(first: Screen, live: Boolean = false): Phone {
        val ready = runBlocking { repo.resolve() } as Gate.Ready
        val store = LiveStore(repo.api, repo.keys, CoroutineScope(SupervisorJob() + Dispatchers.Main), ready.circleId, ready.memberId,
            ready.deviceId, JSONArray(), { toasts += it }, app)
        ctx = AppCtx(store, repo, ready.memberId, stack, {}, { toasts += it }, mutableStateListOf(), { dialed += it }, { signedOut = true })
        if (live) store.start()
        sync()
        stack += first
        return this
    }

    fun sync() = runBlocking { store.refresh() }

    fun call(fn: String, body: JSONObject): JSONObject = runBlocking { repo.api.call(fn, body.put("circle_id", circleId), circleId) }

    fun member(name: String) = store.state.members.first { it.display_name == name }
}

/** A family on the replacement server: founder An (PIN 1234, duress 9999), then members who joined with [names] and were approved as voters. */
class TestFamily(val run: Long = System.nanoTime()) {
    val founder = Phone("a$run").apply {
        signUp("a$run@test.vn", "Lê Văn An")
        runBlocking {
            code = repo.createFamily("Nhà Lê", "An", "bố", "35_54")
            repo.resolve()
        }
        repo.setupAccount("1234", "1234", "9999").getOrThrow()
    }
    lateinit var code: String

    /** A phone that asked to join and waits for approval. */
    fun asks(name: String, tag: String = name.lowercase() + run): Phone = Phone(tag).apply {
        signUp("$tag@test.vn", "Lê $name")
        runBlocking { repo.joinFamily(code, name, "con", "18_34", false) }
    }

    /** A member approved as voter and responder, with PIN 2580 and duress 1397. */
    fun member(name: String): Phone = asks(name).also { p ->
        val ready = runBlocking { founder.repo.resolve() } as Gate.Ready
        val id = runBlocking { founder.repo.api.call("circle-snapshot", JSONObject().put("circle_id", ready.circleId), ready.circleId) }
            .getJSONArray("members").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .first { it.getString("display_name") == name }.getString("id")
        runBlocking {
            founder.repo.api.call("member-approve", JSONObject().put("circle_id", ready.circleId).put("member_id", id)
                .put("approve", true).put("roles", JSONArray().put("supporter")), ready.circleId)
            p.repo.resolve()
        }
        p.repo.setupAccount("2580", "2580", "1397").getOrThrow()
    }
}
