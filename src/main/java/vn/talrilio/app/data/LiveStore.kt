/*
 * Keeps a Compose-observable copy of one circle's state, rebuilt from the server's circle-snapshot
 * response and read through selector methods that fall back to defaults when data is missing.
 * start() runs the first-load loop, which then opens the realtime connection, whose topic comes
 * from the latest snapshot, and the poll loop. Action methods send a request inside launch, which
 * turns failures into onError messages under a label, and then call refresh to pick up the
 * server's new state. Events, ledger and duress data are carried over between refreshes, and
 * loadJourney merges events for one journey into them.
 */
package vn.talrilio.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import vn.talrilio.app.crypto.Crypto
import vn.talrilio.app.crypto.DeviceKeys
import vn.talrilio.app.net.Api
import vn.talrilio.app.net.RealtimeClient
import vn.talrilio.app.sync.Push

/** Holds the circle state fetched from the server plus the selectors used by the screens.
 *  State fields live in `var X by mutableStateOf(...)` for recomposition. */
class LiveStore(
    val api: Api,
    val keys: DeviceKeys,
    val scope: CoroutineScope,
    val circleId: String,
    val me: String,
    val myDeviceId: String,
    val scenarios: JSONArray,
    private val onError: (String) -> Unit,
    val appContext: Context? = null,
) {
    var loader: Job? = null
    var poller: Job? = null
    var realtime: RealtimeClient? = null
    /**
     * Written by refresh and read inside the realtime client's topic callback, which may run on
     * another thread; volatile makes the latest write visible there.
     */
    @Volatile var realtimeTopic: String? = null

    var snapshot: CircleState? by mutableStateOf(null)
    var sim: SimProgress? by mutableStateOf(null)
    var connected: Boolean by mutableStateOf(false)
    var loadError: String? by mutableStateOf(null)
    var unlinked: Boolean by mutableStateOf(false)
    var ledgerProblem: String? by mutableStateOf(null)

    // Cached approval gate + display-name map (derived from the snapshot).
    @Volatile var canApprove = false
    /**
     * Rebuilt from the members list on every refresh and empty until the first one succeeds.
     */
    @Volatile var names: Map<String, String> = emptyMap()
    /**
     * Only ever grows: refresh adds to it and nothing here removes entries.
     */
    val hiddenJourneys = mutableSetOf<String>()
    /** Scenario id and Vietnamese title pairs. */
    val scenarioList: List<Pair<String, String>> = (0 until scenarios.length()).map {
        // getString throws when id or title_vi is missing, so one malformed scenario makes
        // constructing the store fail.
        val o = scenarios.getJSONObject(it); o.getString("id") to o.getString("title_vi")
    }

    val state: CircleState get() = snapshot ?: EMPTY

    /** True while an L3 alert is open or claimed. */
    val threatL3: Boolean
        get() = state.alerts.any { it.level == AlertLevel.L3 && (it.status == AlertStatus.open || it.status == AlertStatus.claimed) }

    /** True while any alert is open or claimed, a verify request is pending or a proposal is open. */
    fun hasOpenEvent(): Boolean {
        // Before the first snapshot arrives there is nothing to be open, so this reports false.
        val snap = snapshot ?: return false
        if (snap.alerts.any { it.status == AlertStatus.open || it.status == AlertStatus.claimed }) return true
        if (snap.verify_requests.any { it.status == VerifyStatus.pending }) return true
        return snap.proposals.any { it.status == ProposalStatus.open }
    }

    /** Runs [block] in the store's scope, reporting failures through onError under [label]. */
    fun launch(label: String, block: suspend () -> Unit): Job = scope.launch {
        // CancellationException is rethrown so cancelling the scope still stops the coroutine
        // instead of being reported to onError as a failure.
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onError("$label: ${e.message}")
        }
    }

    /** Mutate the snapshot by applying a transform; local state only, nothing is sent to the server. */
    fun update(f: (CircleState) -> CircleState) {
        // Does nothing while snapshot is null, and the next refresh rebuilds most fields from the
        // server, so local edits to those fields last only until then.
        snapshot?.let { snapshot = f(it) }
    }

    /** Resolve a member id to the full Member record, or a placeholder relative when it isn't in the snapshot. */
    fun member(id: String): Member = snapshot?.members?.firstOrNull { it.id == id }
        ?: Member(id, "Người thân", "", "18_34", listOf(Role.observer), TrustState.normal, 0, "", "active", null, 0, emptyList(), null, "")

    /** The member's non-revoked device to use for the passphrase: the last listed Android one,
     *  falling back to the last listed device of any platform. */
    fun passphraseDevice(ownerMemberId: String): Device? {
        // Returns null with no snapshot; if the owner has no live devices the list is empty and
        // both lastOrNull calls give null.
        val owner = snapshot?.devices?.filter { it.member_id == ownerMemberId && !it.revoked } ?: return null
        return owner.lastOrNull { it.platform == "android" } ?: owner.lastOrNull()
    }

    /** Live presence for member — "offline" when no row in the snapshot. */
    fun presence(memberId: String): PresenceStatus =
        snapshot?.presence?.firstOrNull { it.member_id == memberId }?.status
            ?: PresenceStatus.offline

    /** Pull a fresh circle-snapshot and rebuild the state from it. */
    suspend fun refresh() {
        val r = api.call("circle-snapshot", JSONObject().put("circle_id", circleId))
        // optString gives an empty string for a missing key; blank is stored as null so
        // realtime waits for a later snapshot that names the topic.
        realtimeTopic = r.optString("realtime_topic").takeIf { it.isNotBlank() }
        val hidden = emptySet<String>()
        val cur = snapshot
        val st = parseSnapshot(r, cur, me)
        val journeys = st.journeys
        val members = st.members
        hiddenJourneys += hidden
        // Assigned only after every part has parsed, so a failing response leaves the previous
        // snapshot, names and canApprove untouched.
        snapshot = st
        names = members.associate { it.id to it.display_name }
        // Computed from the raw response rather than from the parsed state.
        canApprove = Push.canApproveIn(r)
        appContext?.let { Push.fromSnapshot(it, r) }
        // Preload events for up to 10 active journeys.
        journeys.filter { it.status == "active" }.take(10).forEach { loadJourney(it.id) }
    }

    fun respondVerify(requestId: String, ok: Boolean) {
        launch("Trả lời xác minh") {
            val note = if (ok) Crypto.encrypt("Đã xác minh thủ công.") else Crypto.encrypt("Từ chối xác minh thủ công.")
            // The decision is sent as "verified" when ok is true and "rejected" otherwise, then
            // refresh reloads the resulting state.
            api.call("respond-verify", JSONObject().put("request_id", requestId).put("decision", if (ok) "verified" else "rejected").put("note_ciphertext", note))
            refresh()
        }
    }

    suspend fun loadJourney(id: String) {
        // Any failure of the call is swallowed and the journey's current events stay as they are.
        val r = runCatching { api.call("journey-events", JSONObject().put("journey_id", id)) }.getOrNull() ?: return
        val events = r.objectList("events").map { d -> d.parseEvent() }
        // Replaces only this journey's events: with events for journeys A and B loaded, reloading
        // A swaps A's entries and keeps B's.
        update { snap -> snap.copy(events = snap.events.filter { it.journey_id != id } + events) }
    }

    /** Approve a pending member. */
    fun approveMember(id: String, approve: Boolean, messages: List<String>, duress: Boolean, consent: Pair<String, String>?, onDevice: () -> Unit) {
        launch("Duyệt thành viên") {
            // Always sends an empty signatures array; message joins messages with newlines and is
            // omitted when the list is empty, and consent maps the pair's first to op and second
            // to encrypted_payload.
            api.call("approve-member", JSONObject().put("circle_id", circleId).put("target_member_id", id).put("approve", approve).put("signatures", JSONArray())
                .also { p ->
                    if (messages.isNotEmpty()) p.put("message", messages.joinToString("\n"))
                    consent?.let { p.put("consent", JSONObject().put("op", it.first).put("encrypted_payload", it.second)) }
                }
            )
            // Runs only after the call returns; if it throws, launch reports the error and neither
            // onDevice nor refresh runs.
            onDevice()
            refresh()
        }
    }

    fun start() {
        // Started with scope.launch directly rather than the store's launch: the first-load loop
        // reports through loadError and the poll loop is best-effort.
        loader = scope.launch { startLoop() }
        poller = scope.launch { pollLoop() }
        launch("Báo trực tuyến") { sendPresenceOnline() }
        active = this
    }

    /** Stops the loops and the realtime connection. */
    fun close() {
        loader?.cancel(); poller?.cancel(); realtime?.stop()
        if (active === this) active = null
    }

    /** Pulls a fresh snapshot now, e.g. when the app comes back to the foreground. */
    fun resync() {
        launch("Đồng bộ") { refreshState() }
    }

    /** Restarts the first-load loop at once instead of waiting out its backoff. */
    fun retryNow() {
        loader?.cancel()
        loader = scope.launch { startLoop() }
    }

    /** The scenario's last step has been shown: clear the strip a little later and pick up its results. */
    suspend fun onSimFinished() {
        delay(3_000)
        sim = null
        refresh()
    }

    companion object {
        private var active: LiveStore? by mutableStateOf(null)

        /** Stage, score and resolved flag of my latest journey in the started store. */
        fun observe(@Suppress("UNUSED_PARAMETER") context: Context): Flow<LiveRisk> = snapshotFlow {
            active?.let { s -> s.state.journeys.filter { it.member_id == s.me }.maxByOrNull { it.updated_at } }
                ?.let { LiveRisk(it.stage, it.p_irreversible, it.status != "active") }
        }.filterNotNull()
    }
}

data class LiveRisk(val stage: Stage, val score: Double?, val resolved: Boolean)

/**
 * Builds the state from a circle-snapshot response [r]; events, ledger and duress data come over
 * from [cur], and [me]'s duress votes decide what coverOwnDuress shows.
 */
fun parseSnapshot(r: JSONObject, cur: CircleState?, me: String): CircleState {
    val journeys = r.objectList("journeys").map { d -> d.parseJourney() }
    val now = System.currentTimeMillis()
    // Each proposal goes through coverOwnDuress with whether me appears among that proposal's
    // duress voters from the previous snapshot, plus the current time.
    val proposals = r.objectList("proposals").map { d -> d.parseProposal() }.map { p ->
        val voters = cur?.duress_voters?.get(p.id) ?: emptySet<String>()
        coverOwnDuress(p, voters.contains(me), now)
    }
    val c = r.getJSONObject("circle")
    val circle = Circle(
        c.getString("id"),
        c.getString("name"),
        c.getString("genesis_hash"),
        c.getString("created_at"),
        c.strOrNull("join_code"),
    )
    val members = r.objectList("members").map { o -> o.parseMember() }
    // model and platform default to an empty string when absent, so such a device never
    // matches the "android" check in passphraseDevice.
    val devices = r.objectList("devices").map { o ->
        Device(
            o.getString("id"),
            o.getString("member_id"),
            o.getString("public_key"),
            o.getString("dh_public_key"),
            o.optString("model"),
            o.optString("platform"),
            o.optBoolean("revoked"),
            o.strOrNull("last_seen"),
        )
    }
    // valueOf throws on a status name the enum lacks, which aborts the whole refresh before
    // the snapshot is replaced.
    val presence = r.objectList("presence").map { o ->
        Presence(o.getString("member_id"), PresenceStatus.valueOf(o.getString("status")), o.getString("updated_at"))
    }
    // Events, ledger and duress data are not part of the snapshot response; carry them over.
    return CircleState(
        circle,
        members,
        devices,
        presence,
        journeys,
        cur?.events ?: emptyList(),
        r.objectList("alerts").map { d -> d.parseAlert() },
        r.objectList("verify_requests").map { d -> d.parseVerify() },
        proposals.flatMap { it.evidence },
        proposals,
        cur?.ledger ?: emptyList(),
        r.objectList("incidents").map { d -> d.parseIncident() },
        cur?.duress_alerts ?: emptyList(),
        cur?.duress_voters ?: emptyMap(),
        cur?.voted ?: emptyMap(),
        r.optString("circle_status", "active"),
        r.getJSONObject("ledger_head").getString("hash"),
    )
}

/** One shared empty state: every list and map empty and circle_status "active". */
val EMPTY = CircleState(Circle("", "", "", "", null), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyMap(), emptyMap(), "active", "")
