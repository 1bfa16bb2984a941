/*
 * Holds three composable bodies behind one two-argument function, chosen by kind, with the four
 * fields carrying the values each body captures. Kind 0 reads the current Gate from a MutableState
 * and shows the matching account screen. It hands each screen a remembered callback that can move
 * that state on. Kind 1 draws a SmallChipButton from an icon, text, modifier and click handler.
 * Any other kind reads a SenseStatus and draws prompts for the missing call permissions and the
 * call-screening role. Callers pass the Composer as the first argument, and for kinds 0 and 2 the
 * changed flags as an Int second.
 */
package vn.talrilio.app.ui

import android.app.role.RoleManager
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import com.google.firebase.components.`OptionalProvider$$ExternalSyntheticLambda0`
import kotlin.text.`Regex$$ExternalSyntheticLambda0`
import kotlinx.coroutines.CoroutineScope
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate
import vn.talrilio.app.ui.auth.*
import vn.talrilio.app.ui.components.PillButton
import vn.talrilio.app.ui.protect.SenseScreenLambda16
import vn.talrilio.app.ui.protect.SenseStatus
import vn.talrilio.app.ui.protect.SmallChipButton
import vn.talrilio.app.ui.theme.Sx

/**
 * The casts in invoke fix what each field must hold, so a caller has to fill first to fourth in
 * the order its kind expects. A wrong type fails with ClassCastException when invoke runs, not
 * when the object is built.
 */
class AppLambda2(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {

    // Always builds the chip-button variant; the trailing int is not used.
    constructor(icon: ImageVector, text: String, modifier: Modifier, onClick: () -> Unit, flags: Int) :
        this(icon as Any?, text as Any?, modifier as Any?, onClick as Any?, 1)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?): Any? {
        // Only 0 and 1 are matched, so kind 2 and every other value take the permission branch.
        when (kind) {
            0 -> {
                val repo = first as AccountRepo
                val scope = second as CoroutineScope
                val onPickAccount = third as (Any?) -> Unit
                val stageState = fourth as MutableState<Gate>

                val composer = p1 as Composer
                val changed = p2 as Int
                // When the low two bits of changed equal 2 and the composer reports skipping, the
                // inputs are treated as unchanged and the whole group is skipped instead of being
                // recomposed.
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Reading stageState.value here ties this body to the state, so setting a new
                    // Gate from any callback recomposes it and swaps the screen.
                    val stage = stageState.value
                    when {
                        // Stages without data are compared with ==, while stages that carry data
                        // are tested with is, which smart-casts stage so its fields can be read
                        // below.
                        stage == Gate.Loading -> {
                            // Each branch opens its own replace group, so switching stage replaces
                            // the old screen's slots instead of matching them against the new
                            // screen's.
                            composer.startReplaceGroup(2097829087)
                            LoadingScreen(
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage == Gate.NeedsConfig -> {
                            composer.startReplaceGroup(2097830627)
                            NeedsConfigScreen(
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage == Gate.SignIn -> {
                            composer.startReplaceGroup(2097832168)
                            // Using or rather than || runs both changedInstance checks on every
                            // pass, which keeps the slot layout the same. The callback is rebuilt
                            // only when scope or repo is a different instance than last time, or
                            // on the first pass when the slot still holds Composer.Empty.
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onSignedIn = composer.rememberedValue()
                            if (invalid || onSignedIn === Composer.Empty) {
                                // AppLambda4 takes its captured values in an order that depends on
                                // its kind: here stageState comes first with kind 0, while other
                                // branches put scope first.
                                onSignedIn = AppLambda4(stageState, scope, repo, 0)
                                composer.updateRememberedValue(onSignedIn)
                            }
                            SignInScreen(
                                repo = repo,
                                onSignedIn = onSignedIn as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage is Gate.Profile -> {
                            composer.startReplaceGroup(2097834973)
                            // stage is smart-cast to Gate.Profile here, so only its email reaches
                            // ProfileScreen.
                            val email = stage.email
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onDone = composer.rememberedValue()
                            if (invalid || onDone === Composer.Empty) {
                                // The profile step uses kind 4, with scope, repo and stageState in
                                // that order.
                                onDone = AppLambda4(scope, repo, stageState, 4)
                                composer.updateRememberedValue(onDone)
                            }
                            ProfileScreen(
                                repo = repo,
                                email = email,
                                onDone = onDone as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage is Gate.Family -> {
                            composer.startReplaceGroup(2097837427)
                            // The Family stage carries a profile, which is passed to FamilyScreen
                            // as p.
                            val profile = stage.profile
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onDone = composer.rememberedValue()
                            if (invalid || onDone === Composer.Empty) {
                                onDone = AppLambda4(stageState, scope, repo, 5)
                                composer.updateRememberedValue(onDone)
                            }
                            FamilyScreen(
                                repo = repo,
                                p = profile,
                                onDone = onDone as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage is Gate.Pending -> {
                            composer.startReplaceGroup(2097840567)
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onRecheck = composer.rememberedValue()
                            if (invalid || onRecheck === Composer.Empty) {
                                onRecheck = AppLambda4(scope, repo, stageState, 6)
                                composer.updateRememberedValue(onRecheck)
                            }
                            // The whole Pending stage object is passed as p, so the screen reads
                            // its fields directly.
                            PendingScreen(
                                repo = repo,
                                p = stage,
                                onRecheck = onRecheck as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage is Gate.NewDevice -> {
                            composer.startReplaceGroup(2097842905)
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onDone = composer.rememberedValue()
                            if (invalid || onDone === Composer.Empty) {
                                onDone = AppLambda4(scope, repo, stageState, 7)
                                composer.updateRememberedValue(onDone)
                            }
                            NewDeviceScreen(
                                repo = repo,
                                p = stage,
                                onDone = onDone as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage == Gate.NeedsPins -> {
                            composer.startReplaceGroup(2097845205)
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onDone = composer.rememberedValue()
                            if (invalid || onDone === Composer.Empty) {
                                onDone = AppLambda4(scope, repo, stageState, 8)
                                composer.updateRememberedValue(onDone)
                            }
                            PinSetupScreen(
                                repo = repo,
                                onDone = onDone as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage is Gate.Error -> {
                            composer.startReplaceGroup(2097847443)
                            // The message comes from the Error stage and is shown as given.
                            val message = stage.message
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onSignOut = composer.rememberedValue()
                            if (invalid || onSignOut === Composer.Empty) {
                                onSignOut = AppLambda4(stageState, scope, repo, 1)
                                composer.updateRememberedValue(onSignOut)
                            }
                            val signOut = onSignOut as () -> Unit
                            // This branch remembers two callbacks one after another. Slots are
                            // read in call order, so the sign-out callback must stay before the
                            // retry callback on every pass or each would pick up the other's
                            // stored value.
                            val invalidRetry = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var onRetry = composer.rememberedValue()
                            if (invalidRetry || onRetry === Composer.Empty) {
                                onRetry = AppLambda4(scope, repo, stageState, 2)
                                composer.updateRememberedValue(onRetry)
                            }
                            ErrorScreen(
                                message = message,
                                onSignOut = signOut,
                                onRetry = onRetry as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        stage is Gate.Ready -> {
                            composer.startReplaceGroup(2097852525)
                            val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                            var reload = composer.rememberedValue()
                            if (invalid || reload === Composer.Empty) {
                                reload = AppLambda4(stageState, scope, repo, 3)
                                composer.updateRememberedValue(reload)
                            }
                            // onPickAccount is passed on straight from the field without a
                            // remember, while reload is remembered like the other callbacks.
                            MainApp(
                                repo = repo,
                                p = stage,
                                onPickAccount = onPickAccount,
                                reload = reload as () -> Unit,
                                composer = composer,
                                changed = 0,
                            )
                            composer.endReplaceGroup()
                        }

                        else -> {
                            // An empty group keeps the group structure balanced when no branch
                            // matches stage.
                            composer.startReplaceGroup(2097828324)
                            composer.endReplaceGroup()
                            `OptionalProvider$$ExternalSyntheticLambda0`.m()
                            // This path returns null, while every other path through invoke
                            // returns Unit.
                            return null
                        }
                    }
                }
            }

            1 -> {
                val icon = first as ImageVector
                val text = second as String
                val modifier = third as Modifier
                val onClick = fourth as () -> Unit
                // Only p1 is read here. The button's flags come from updateChangedFlags on a fixed
                // value, not from p2.
                SmallChipButton(
                    icon = icon,
                    text = text,
                    modifier = modifier,
                    onClick = onClick,
                    composer = p1 as Composer,
                    changed = updateChangedFlags(49),
                )
            }

            else -> {
                val s = first as SenseStatus
                val requestPermission = second as ManagedActivityResultLauncher<Any?, Any?>
                val context = third as Context
                val requestScreeningRole = fourth as ManagedActivityResultLauncher<Any?, Any?>
                val composer = p1 as Composer
                val changed = p2 as Int
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The permission button appears unless both flags are set. For example,
                    // phoneState true and contacts false still shows it, and only the case where
                    // both are true opens an empty group.
                    if (s.phoneState && s.contacts) {
                        composer.startReplaceGroup(1947860660)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-768110393)
                        val modifier = Modifier.fillMaxWidth(
                            fraction = 1.0f,
                        )
                        // The click handler is remembered and rebuilt only when a different
                        // requestPermission launcher instance arrives.
                        val invalid = composer.changedInstance(requestPermission)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick === Composer.Empty) {
                            onClick = SenseScreenLambda16(requestPermission, 0)
                            composer.updateRememberedValue(onClick)
                        }
                        PillButton(
                            text = "Cho phép trạng thái cuộc gọi và tra danh bạ",
                            modifier = modifier,
                            onClick = onClick as () -> Unit,
                            composer = composer,
                            changed = 54,
                        )
                        composer.endReplaceGroup()
                    }
                    if (!s.screening) {
                        // This group, or the one opened in the else branch, is closed by the
                        // single endReplaceGroup after the if, so each branch must open exactly
                        // one group.
                        composer.startReplaceGroup(1958650954)
                        // getSystemService can give null here, and available is then false without
                        // calling isRoleAvailable.
                        val roleMgr = context.getSystemService(RoleManager::class.java)
                        // The screening role may be missing on some devices
                        val available = roleMgr != null && roleMgr.isRoleAvailable(
                            RoleManager.ROLE_CALL_SCREENING,
                        )
                        val modifier = Modifier.fillMaxWidth(
                            fraction = 1.0f,
                        )
                        // roleMgr is part of the key even when it is null, so the handler is
                        // rebuilt if the service lookup result changes between passes.
                        val invalid = composer.changedInstance(requestScreeningRole) or
                            composer.changedInstance(roleMgr)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick === Composer.Empty) {
                            onClick = `Regex$$ExternalSyntheticLambda0`(roleMgr, 6, requestScreeningRole)
                            composer.updateRememberedValue(onClick)
                        }
                        // The button is drawn in both cases, but it is only filled when the role
                        // is available, so its look shows whether the request can succeed.
                        PillButton(
                            text = "Chọn SENTINEL làm app nhận diện cuộc gọi",
                            modifier = modifier,
                            filled = available,
                            onClick = onClick as () -> Unit,
                            composer = composer,
                            changed = 54,
                        )
                        // The hint depends on availability: when the role exists, it previews the
                        // system prompt the user will see; otherwise, it says call-based alerts
                        // will not fire on this device.
                        val text = if (available) {
                            "Máy sẽ hỏi “Đặt SENTINEL làm ứng dụng nhận dạng người gọi và chống spam?”. Đây là cách duy nhất để biết số gọi đến mà không cần quyền nhật ký cuộc gọi."
                        } else {
                            "Máy này không hỗ trợ vai trò nhận diện cuộc gọi — SENTINEL sẽ không bắn các cảnh báo dựa vào cuộc gọi."
                        }
                        // bodySmall is read from the theme's typography through the composition
                        // local, so it follows whatever MaterialTheme is in scope.
                        val bodySmall: TextStyle = composer.consume(LocalTypography).bodySmall
                        Text(
                            text = text,
                            color = Sx.Ink3,
                            style = bodySmall,
                            composer = composer,
                            changed = 0,
                        )
                    } else {
                        composer.startReplaceGroup(1947860660)
                    }
                    // Closes whichever screening group was opened above.
                    composer.endReplaceGroup()
                }
            }
        }

        return Unit
    }
}
