/*
 * Decides which top-level UI to show and drives navigation for the signed-in app. SentinelApp asks
 * AccountRepo for a Gate and shows loading, onboarding or MainApp; MainApp's logout callback
 * re-runs that resolution. MainApp builds a LiveStore for the circle and waits for its first
 * snapshot. It then keeps a mutable stack of Screen values, whose last entry Route draws and whose
 * type picks the status-bar colour. AppCtx bundles the store, that stack, the
 * speech, toast and dial callbacks and the logout callback. It is passed to every screen, to the
 * overlaid InAppBanner and SyncStrip, and to the bottom tab bar, whose badges count pending work
 * from the same store state.
 */
package vn.talrilio.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.speech.tts.TextToSpeech
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import vn.talrilio.app.SharedText
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.AlertLevel
import vn.talrilio.app.data.AlertStatus
import vn.talrilio.app.data.Gate
import vn.talrilio.app.data.LiveStore
import vn.talrilio.app.data.ProposalStatus
import vn.talrilio.app.data.Role
import vn.talrilio.app.data.VerifyStatus
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.auth.ErrorScreen
import vn.talrilio.app.ui.auth.FamilyScreen
import vn.talrilio.app.ui.auth.LoadingScreen
import vn.talrilio.app.ui.auth.NeedsConfigScreen
import vn.talrilio.app.ui.auth.NewDeviceScreen
import vn.talrilio.app.ui.auth.PendingScreen
import vn.talrilio.app.ui.auth.PinSetupScreen
import vn.talrilio.app.ui.auth.ProfileScreen
import vn.talrilio.app.ui.auth.SignInScreen
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.escalationColor
import vn.talrilio.app.ui.family.ApproveScreen
import vn.talrilio.app.ui.family.EvidenceScreen
import vn.talrilio.app.ui.family.FamilyTab
import vn.talrilio.app.ui.family.FamilyTreeScreen
import vn.talrilio.app.ui.family.FeedTab
import vn.talrilio.app.ui.family.IncidentScreen
import vn.talrilio.app.ui.family.LedgerScreen
import vn.talrilio.app.ui.family.LinkDeviceScreen
import vn.talrilio.app.ui.family.MemberDetailScreen
import vn.talrilio.app.ui.family.PassShowScreen
import vn.talrilio.app.ui.family.PassTab
import vn.talrilio.app.ui.family.PinConfirmScreen
import vn.talrilio.app.ui.family.PrivacyScreen
import vn.talrilio.app.ui.family.ProposalScreen
import vn.talrilio.app.ui.family.SettingsScreen
import vn.talrilio.app.ui.family.VerifyIncomingScreen
import vn.talrilio.app.ui.family.VoteDoneScreen
import vn.talrilio.app.ui.family.VoteTab
import vn.talrilio.app.ui.family.canManage
import vn.talrilio.app.ui.protect.AiCheckScreen
import vn.talrilio.app.ui.protect.AskFamilyScreen
import vn.talrilio.app.ui.protect.AskWaitScreen
import vn.talrilio.app.ui.protect.HelpSavedScreen
import vn.talrilio.app.ui.protect.LinkCheckScreen
import vn.talrilio.app.ui.protect.PassCheckScreen
import vn.talrilio.app.ui.protect.PassFailScreen
import vn.talrilio.app.ui.protect.PassPickScreen
import vn.talrilio.app.ui.protect.ProtectedAlertScreen
import vn.talrilio.app.ui.protect.ProtectedHome
import vn.talrilio.app.ui.protect.SenseScreen
import vn.talrilio.app.ui.protect.VerifyResultScreen
import vn.talrilio.app.ui.theme.SentinelTheme
import vn.talrilio.app.ui.theme.Sx

/* ───────────────────────── ROOT ───────────────────────── */

@Composable
fun SentinelApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built once per SentinelApp composition from the application context, so the repo never holds
    // the Activity itself.
    val repo = remember { AccountRepo(context.applicationContext) }
    // Starts as Loading and changes only through resolveGate, which the screens' callbacks
    // (RefreshGateAction) run again.
    val stageState = remember { mutableStateOf<Gate>(Gate.Loading) }
    val gate by stageState
    val toast: (String) -> Unit = remember(context) { ToastOrDial(context, 0) }
    // Xác định lại trạng thái tài khoản (chưa đăng ký / đã vào gia đình).
    // Kinds 0, 1, 3 and 5 show Loading first; 2 is the error screen's retry.
    fun then(kind: Int) = RefreshGateAction(scope, repo, stageState, kind)
    // LaunchedEffect(Unit) runs once on first composition, so an unfinished resolution is
    // cancelled if SentinelApp leaves the screen.
    LaunchedEffect(Unit) { resolveGate(repo, stageState) }
    // Only the pre-ready screens use this plain status bar; once the gate is Ready, MainApp calls
    // StatusBarFor itself with a colour that depends on the visible screen.
    if (gate !is Gate.Ready) StatusBarFor(Sx.Bg)
    SentinelTheme(false) {
        // Reading stageState.value here ties this body to the state, so setting a new
        // Gate from any callback recomposes it and swaps the screen.
        val stage = stageState.value
        when {
            // Stages without data are compared with ==, while stages that carry data
            // are tested with is, which smart-casts stage so its fields can be read
            // below.
            stage == Gate.Loading -> {
                LoadingScreen()
            }

            stage == Gate.NeedsConfig -> {
                NeedsConfigScreen()
            }

            stage == Gate.SignIn -> {
                SignInScreen(
                    repo = repo,
                    onSignedIn = then(0),
                )
            }

            stage is Gate.Profile -> {
                // stage is smart-cast to Gate.Profile here, so only its email reaches
                // ProfileScreen.
                val email = stage.email
                ProfileScreen(
                    repo = repo,
                    email = email,
                    onDone = then(4),
                )
            }

            stage is Gate.Family -> {
                // The Family stage carries a profile, which is passed to FamilyScreen
                // as profile.
                val profile = stage.profile
                FamilyScreen(
                    repo = repo,
                    profile = profile,
                    onDone = then(5),
                )
            }

            stage is Gate.Pending -> {
                // The whole Pending stage object is passed as pending, so the screen reads
                // its fields directly.
                PendingScreen(
                    repo = repo,
                    pending = stage,
                    onRefresh = then(6),
                )
            }

            stage is Gate.NewDevice -> {
                NewDeviceScreen(
                    repo = repo,
                    device = stage,
                    onDone = then(7),
                )
            }

            stage == Gate.NeedsPins -> {
                PinSetupScreen(
                    repo = repo,
                    onDone = then(8),
                )
            }

            stage is Gate.Error -> {
                // The message comes from the Error stage and is shown as given.
                val message = stage.message
                ErrorScreen(
                    message = message,
                    onSignOut = then(1),
                    onRetry = then(2),
                )
            }

            stage is Gate.Ready -> {
                MainApp(repo, stage, toast, then(3))
            }
        }
    }
}

/** Báo nổi trong app khi có việc mới cần người dùng để ý. */
@Composable
fun InAppBanner(ctx: AppCtx) {
    val store = ctx.store
    val me = ctx.me
    val st = store.state
    // A member with the protected role gets no banners: the whole buildList body below is skipped,
    // so notes stays empty.
    val isProtected = ctx.meMember.roles.contains(Role.protected_)
    // Rebuilt on every recomposition from the current store state; each key starts with a type
    // letter followed by the id, so items of different kinds never share a key.
    val notes = buildList {
        if (!isProtected) {
            // Only duress alerts raised by other members, so a person is not bannered about their
            // own signal.
            st.duress_alerts.filter { it.member_id != me }.forEach { d ->
                add(Note("d" + d.id, Ic.Lifebuoy, "Tín hiệu khẩn cấp", d.context_vi, Sx.L3, Screen.Tabs(0)))
            }
            // Only pending verify requests aimed at this member; confirmed or other statuses drop
            // out of the list and their key disappears.
            st.verify_requests.filter { it.target_member_id == me && it.status == VerifyStatus.pending }.forEach { v ->
                add(
                    Note(
                        "v" + v.id, Ic.Chat,
                        store.member(v.requester_member_id).display_name + " cần bạn xác nhận",
                        v.context_vi, Sx.L2, Screen.VerifyIncoming(v.id),
                    )
                )
            }
            // The key includes the level, so the same alert going from L2 to L3 gives a new key,
            // for example "a7L2" becoming "a7L3", and raises a fresh banner.
            st.alerts.filter { it.status == AlertStatus.open }.forEach { a ->
                add(
                    Note(
                        "a${a.id}${a.level}", Ic.Alert,
                        "${store.member(a.subject_member_id).display_name} · ${a.level.name}",
                        a.reason_vi, if (a.level.name == "L3") Sx.L3 else Sx.L2, Screen.Evidence(a.id),
                    )
                )
            }
            // Requires the voter role but does not look at st.voted, so an open proposal stays in
            // notes after this member votes; its key is already seen, though, so it does not pop
            // up twice.
            st.proposals.filter {
                it.status == ProposalStatus.open && it.subject_member_id != me &&
                    ctx.meMember.roles.contains(Role.voter)
            }.forEach { p ->
                add(
                    Note(
                        "p" + p.id, Ic.Ballot, "Cần bạn biểu quyết",
                        "Tài khoản của ${store.member(p.subject_member_id).display_name} xin thêm thiết bị",
                        Sx.Brand, Screen.ProposalDetail(p.id),
                    )
                )
            }
            // Pending join requests appear only for members who pass canManage.
            if (canManage(ctx)) {
                st.members.filter { it.status == "pending" }.forEach { m ->
                    add(
                        Note(
                            "m${m.id}", Ic.UserPlus, m.display_name + " xin vào gia đình",
                            "Gọi kiểm tra rồi bấm để duyệt", Sx.L2, Screen.Approve(m.id),
                        )
                    )
                }
            }
        }
    }
    // Những việc đã có sẵn lúc mở app thì không bật báo.
    val seen = remember(me) { notes.map { it.key }.toMutableStateList() }
    // Holds at most one banner; a newer fresh note replaces the one showing, and only a tap sets
    // it back to null.
    val shown = remember { mutableStateOf<Note?>(null) }
    // Keyed on the list of keys, so it restarts whenever items appear, vanish or reorder. If two
    // new keys arrive together, for example "d5" and "p3", only the later one in build order
    // ("p3") is shown and marked seen. "d5" stays unseen and can show the next time the key list
    // changes.
    LaunchedEffect(notes.map { it.key }) {
        // Nothing new, for example when an item was only removed, so the current banner stays as
        // it is.
        val fresh = notes.lastOrNull { it.key !in seen } ?: return@LaunchedEffect
        seen.add(fresh.key)
        shown.value = fresh
    }
    AnimatedVisibility(
        visible = shown.value != null,
        enter = slideInVertically { -it } + fadeIn(),
        exit = slideOutVertically { -it } + fadeOut(),
    ) {
        // During the exit animation shown.value is already null, so the last note is held here
        // and the slide-out still draws it.
        val held = remember { mutableStateOf(shown.value) }
        val note = (shown.value ?: held.value)?.also { held.value = it } ?: return@AnimatedVisibility
        Row(
            Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Sx.Raised, RectangleShape)
                // Clearing before pushing hides the banner, and the target screen goes on top
                // of the route stack so Back returns to where the user was.
                .clickable(onClick = AppAction(ctx, note, shown, 2))
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SIcon(note.icon, note.color, 22.dp)
            Column {
                Text(note.title, fontWeight = FontWeight.Bold)
                Text(note.sub, color = Sx.Ink3, fontSize = 12.sp)
            }
        }
    }
}

@Composable
fun MainApp(accountRepo: AccountRepo, ready: Gate.Ready, toast: (String) -> Unit, onLogout: () -> Unit) {
    // Ready already carries the ids, so MainApp never has to resolve the account again.
    val deviceId = ready.deviceId
    val myId = ready.memberId
    val circleId = ready.circleId
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kịch bản mẫu từ assets; đọc lỗi thì dùng mảng rỗng.
    val scenarios = remember {
        // Any Throwable, whether a missing asset, malformed JSON or a missing "scenarios" key,
        // falls back to an empty array so the store still gets a value.
        try {
            context.assets.open("generated/scenarios.json").bufferedReader().use {
                JSONObject(it.readText()).getJSONArray("scenarios")
            }
        } catch (e: Throwable) {
            JSONArray()
        }
    }
    // Keyed on circleId, so switching circle builds a new LiveStore; the DisposableEffect keyed on
    // store then closes the old one.
    val store = remember(circleId) {
        // Gets this composition's coroutine scope, so work launched through it is cancelled when
        // MainApp leaves composition.
        LiveStore(accountRepo.api, accountRepo.keys, scope, circleId, myId, deviceId, scenarios, toast, context.applicationContext)
    }
    // Starts the store; the app coming back to the foreground resyncs it, and disposing closes it.
    DisposableEffect(store) { LiveStoreConnection(store, 0)(this) as DisposableEffectResult }
    // Sets up on-device sensing and sends what it queued.
    LaunchedEffect(Unit) { runSideEffect(context, 0) }
    // Push registration runs again whenever the circle or the device id changes.
    LaunchedEffect(circleId, deviceId) { accountRepo.registerPush(context, ready) }

    // Xin quyền ghi âm nếu chưa được cấp.
    val micPermLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Asks only on first entry and only if not granted; the launcher callback is empty, so a
    // denial is not acted on here.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            micPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    // Clears every notification this app has posted as soon as the main UI appears.
    LaunchedEffect(Unit) { NotificationManagerCompat.from(context).cancelAll() }

    // Runs on first composition and again each time hasOpenEvent() flips value.
    LaunchedEffect(store.hasOpenEvent()) { startSyncIfOpen(store, context) }

    // Thành viên của máy này không còn trong gia đình → về lại màn xác định tài khoản.
    // The snapshot check keeps the empty member list from before the first load from logging
    // the device out.
    LaunchedEffect(store.snapshot != null, store.state.members) { LaunchedEffectAction(0, store, onLogout, ready).run(this) }

    // Navigation stack: the last entry is the visible screen, pushes add to the end and Back
    // removes the last; screens reach it through AppCtx.stack.
    val route = remember { mutableStateListOf<Screen>() }
    val autoOpened = remember { mutableStateListOf<String>() }
    // TextToSpeech starts up asynchronously; its listener records whether it reported SUCCESS.
    val ttsReady = remember { mutableStateOf(false) }
    val tts = remember { TextToSpeech(context, TtsInitListener(ttsReady)) }
    // Releases the speech engine when MainApp leaves composition.
    DisposableEffect(Unit) { onDispose { tts.shutdown() } }
    // Speaks in Vietnamese, cutting off any sentence still being spoken; without a ready engine or
    // a Vietnamese voice it toasts that no voice is installed.
    val speak: (String) -> Unit = { text -> SpeakOrStateUpdate(tts, toast, ttsReady, 0)(text) }
    // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
    // call permission is involved.
    val dial: (String) -> Unit = remember(context) { ToastOrDial(context, 1) }

    // Until the first snapshot arrives, one of three placeholders is shown and nothing below this
    // block is composed.
    if (store.snapshot == null) {
        // Logs the account out first, then onLogout re-runs resolve(), which can take the user
        // back to onboarding.
        val resetDevice: () -> Unit = {
            scope.launch {
                accountRepo.logout()
                onLogout()
            }
        }
        // An unlinked device's first action is onLogout, which only re-resolves the account; the
        // other action fully resets it.
        if (store.unlinked) {
            ErrorScreen(store.loadError ?: "Thiết bị này chưa được liên kết với gia đình.", onLogout, resetDevice)
        } else if (store.loadError != null) {
            // Here the first action calls store.retryNow for an immediate retry rather than
            // waiting.
            ErrorScreen(store.loadError + "\n\nApp tự thử lại sau ít giây.", store::retryNow, resetDevice)
        } else {
            LoadingScreen("Đang tải gia đình…")
        }
        return
    }

    // Vai "được bảo vệ" quyết định màn gốc; đổi vai thì dựng lại route.
    val isProtected = store.member(myId).roles.contains(Role.protected_)
    // Any change of role clears the whole stack and seeds one root, PHome for protected members
    // and Tabs(0) otherwise, so screens opened under the old role are dropped.
    LaunchedEffect(isProtected) { resetStackToHome(route, isProtected) }

    // Nội dung được "Chia sẻ vào" app → mở màn phân tích.
    // Một đường link → LinkCheck, còn lại → AiCheck; xong thì xoá.
    val shared = SharedText.pending
    // Also keyed on route.isEmpty(), so text shared before the stack is seeded is pushed as soon
    // as the root screen exists.
    LaunchedEffect(shared, route.isEmpty()) { appendCheck(route, shared) }

    // The first composition after the snapshot loads still has an empty stack until the seeding
    // effect runs, so nothing is drawn for that frame.
    if (route.isEmpty()) return

    val ctx = AppCtx(store, accountRepo, myId, route, speak, toast, autoOpened, dial, onLogout)

    // Màu nền/thanh trạng thái theo mức độ của màn đang hiện.
    val top = route.last()
    // For example, a PAlert whose alert is L3 gets L3Deep, while an L2 alert or an id not found in
    // state gets L2Soft. A PVerifyResult counts as Safe only when its request is confirmed;
    // pending or missing requests get Scam.
    val base = when (top) {
        is Screen.PAlert ->
            if (store.state.alerts.firstOrNull { it.id == top.alertId }?.level == AlertLevel.L3) Sx.L3Deep else Sx.L2Soft
        is Screen.PVerifyResult ->
            if (store.state.verify_requests.firstOrNull { it.id == top.verifyId }?.status == VerifyStatus.confirmed) Sx.Safe else Sx.Scam
        is Screen.PPassFail -> Sx.Scam
        is Screen.PassShow -> Sx.Night
        else -> Sx.Bg
    }
    // The same derived colour sets the status-bar icon contrast and paints the strip behind the
    // status bar.
    val bar = escalationColor(base)
    StatusBarFor(bar)
    // Back pops while more than one screen is stacked; the sync strip sits above the screen and
    // the banner on top of it.
    SentinelTheme(isProtected) { AppContent(ctx, bar, route)() }
}

/** Vẽ màn tương ứng với screen. */
@Composable
fun Route(current: Screen, ctx: AppCtx) {
    // Calling draws nothing and only runs ctx.onCalling; keying the effect on current means each
    // distinct Calling value triggers it once, not on every recomposition.
    when (current) {
        is Screen.Calling -> LaunchedEffect(current) { ctx.onCalling(current) }
        // — Mode bảo vệ —
        Screen.PHome -> ProtectedHome(ctx)
        is Screen.PAlert -> ProtectedAlertScreen(ctx, current.alertId)
        Screen.PAsk -> AskFamilyScreen(ctx)
        is Screen.PAskWait -> AskWaitScreen(ctx, current.verifyId)
        is Screen.PVerifyResult -> VerifyResultScreen(ctx, current.verifyId)
        Screen.PPassPick -> PassPickScreen(ctx)
        is Screen.PPassFail -> PassFailScreen(ctx, current.memberId)
        is Screen.PPassCheck -> PassCheckScreen(ctx, current.memberId)
        Screen.PHelpSaved -> HelpSavedScreen(ctx)

        // — Tab gốc —
        is Screen.Tabs -> TabsScreen(ctx, current.tab)
        Screen.Tree -> FamilyTreeScreen(ctx)
        Screen.Sense -> SenseScreen(ctx)

        // — Vote & truy vết —
        is Screen.ProposalDetail -> ProposalScreen(ctx, current.proposalId)
        is Screen.PinConfirm -> PinConfirmScreen(ctx, current.proposalId, current.decision)
        Screen.VoteDone -> VoteDoneScreen(ctx)
        is Screen.IncidentDetail -> IncidentScreen(ctx, current.incidentId)
        is Screen.Evidence -> EvidenceScreen(ctx, current.alertId)
        is Screen.VerifyIncoming -> VerifyIncomingScreen(ctx, current.verifyId)
        is Screen.PassShow -> PassShowScreen(ctx, current.memberId)
        Screen.Ledger -> LedgerScreen(ctx)
        Screen.Privacy -> PrivacyScreen(ctx)

        // — Family —
        is Screen.MemberDetail -> MemberDetailScreen(ctx, current.memberId)
        is Screen.Approve -> ApproveScreen(ctx, current.memberId)
        Screen.Settings -> SettingsScreen(ctx)
        Screen.LinkDevice -> LinkDeviceScreen(ctx)
        // — Chia sẻ vào → phân tích —
        is Screen.AiCheck -> AiCheckScreen(ctx, current.text)
        is Screen.LinkCheck -> LinkCheckScreen(ctx, current.url)
    }
}

/** Chữ trên thanh trạng thái sáng/tối theo độ sáng của màu nền. */
@Composable
fun StatusBarFor(color: Color) {
    val view = LocalView.current
    // Preview rendering has no Activity window, so the inset controller is skipped there.
    if (view.isInEditMode) return
    // A colour brighter than mid-grey asks for dark status-bar icons; white (luminance 1) gives
    // true, and a dark colour near 0 gives false.
    val light = color.luminance() > 0.5f
    // SideEffect runs after each successful composition, so the most recently composed
    // StatusBarFor call sets the bar.
    SideEffect(LightStatusBarEffect(view, light))
}

/** Dải báo trạng thái: gia đình bị tạm ngưng, đang mô phỏng, hoặc mất kết nối. */
@Composable
fun SyncStrip(ctx: AppCtx) {
    val store = ctx.store
    val sim = store.sim
    // Compared as a plain string against "suspended".
    val suspended = store.state.circle_status == "suspended"
    AnimatedVisibility(
        visible = suspended || sim != null || !store.connected,
        enter = fadeIn(tween(220)),
        exit = fadeOut(tween(220)),
    ) {
        // A suspended circle shows as locked first; then a running simulation; else reconnecting.
        SyncStripContent(suspended, sim, ctx)(this)
    }
}

@Composable
fun TabsScreen(ctx: AppCtx, tab: Int) {
    val store = ctx.store
    val me = ctx.me
    val st = store.state
    // Counts claimed as well as open alerts, a wider rule than the banner, which shows only open
    // ones.
    val openAlerts = st.alerts.count { it.status == AlertStatus.open || it.status == AlertStatus.claimed }
    // A proposal with no entry in st.voted counts as an empty set, so it is pending; unlike the
    // banner, no voter-role check is made here.
    val pendingVotes = st.proposals.count {
        it.status == ProposalStatus.open &&
            (st.voted[it.id] ?: emptySet()).let { v -> me !in v } && it.subject_member_id != me
    }
    val pending = if (canManage(ctx)) st.members.count { it.status == "pending" } else 0
    val verifyIn = st.verify_requests.count { it.target_member_id == me && it.status == VerifyStatus.pending }
    // Only duress alerts raised by other members are counted.
    val duressAlerts = st.duress_alerts.count { it.member_id != me }
    // For example 2 open or claimed alerts, 1 incoming verify request and 0 duress alerts make a
    // badge of 3 on the first tab.
    val feedCount = openAlerts + verifyIn + duressAlerts
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top,) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // Any index above 2, not only 3, falls through to FamilyTab.
            when (tab) {
                0 -> FeedTab(ctx)
                1 -> PassTab(ctx)
                2 -> VoteTab(ctx)
                else -> FamilyTab(ctx)
            }
        }
        // Thanh điều hướng dưới: 4 tab, badge đếm việc đang chờ.
        Row(
            Modifier
                .fillMaxWidth()
                .background(Sx.Raised)
                .border(1.dp, Sx.Line, RectangleShape)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(start = 6.dp, top = 8.dp, end = 6.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The order here must match the when above, because the list index i becomes the tab
            // number; the second item's badge is fixed at 0, so it never shows one.
            val items = listOf(
                NavItem(Ic.Bell, "Cảnh báo", feedCount, Sx.L3),
                NavItem(Ic.Key, "Mật hiệu", 0, Sx.Brand),
                NavItem(Ic.Ballot, "Biểu quyết", pendingVotes, Sx.Brand),
                NavItem(Ic.Users, "Gia đình", pending, Sx.L2),
            )
            items.forEachIndexed { i, it ->
                val on = i == tab
                // The selected tab gets the BrandSoft pill colour and the rest Raised, both passed
                // through escalationColor.
                val col = escalationColor(if (on) Sx.BrandSoft else Sx.Raised)
                Column(
                    Modifier
                        .weight(1f)
                        .heightIn(min = 56.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .clickable(role = androidx.compose.ui.semantics.Role.Tab) { ctx.onTab(Screen.Tabs(i)) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // The badge overlay is added only when the count is above zero, pinned to the
                    // icon pill's top-right corner inside this Box.
                    Box {
                        Box(
                            modifier = Modifier
                                .size(60.dp, 32.dp)
                                .clip(CircleShape)
                                .background(col, RectangleShape),
                            contentAlignment = Alignment.Center,
                        ) { SIcon(it.icon, if (on) Sx.Brand else Sx.Ink3, 22.dp) }
                        // Badge: số việc đang chờ của tab
                        if (it.badge > 0) Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(end = 4.dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(Color.White, RectangleShape)
                                .padding(2.dp)
                                .clip(CircleShape)
                                .background(it.badgeColor, RectangleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The count is printed as is, with no cap, so large values must fit
                            // the 20 dp circle.
                            Text(
                                "${it.badge}",
                                color = Color.White,
                                fontSize = 10.sp, fontWeight = FontWeight.ExtraBold,
                            )
                        }
                    }
                    Text(
                        it.label,
                        color = if (on) Sx.Brand else Sx.Ink3,
                        fontSize = 12.sp,
                        fontWeight = if (on) FontWeight.Bold else FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/** Khoá so khớp số điện thoại: chỉ giữ chữ số; "84…" đủ 11 số → "0…"; đúng 9 số → thêm "0" đầu.
 *  Ít hơn 9 chữ số thì trả về null. */
internal fun phoneKey(raw: String): String? {
    // Drops every non-digit, including "+", spaces and dashes, so "+84 903-123-456" becomes
    // "84903123456".
    val d = raw.filter { it in '0'..'9' }
    // Fewer than 9 digits after filtering, for example "12345", gives null and no match key.
    if (d.length < 9) return null
    // 84903… → 0903…
    val local = if (d.startsWith("84") && d.length == 11) "0" + d.drop(2) else d
    // A 9-digit "903123456" gains a leading zero and becomes "0903123456", and a 10-digit
    // "0903123456" passes through, so all three forms give the same key.
    return if (local.length == 9) "0$local" else local
}
