/*
 * Composable body of a two-step sign-in card. While codeSent is false it shows an email field and
 * a send button. Once a code has been sent it shows a code field, a sign-in button, and a row with
 * resend and change-email buttons. All state lives in the holders passed in, and the callbacks
 * built here capture those same holders. Each callback is cached in the composer's remembered
 * slots in a fixed call order and is rebuilt only when its slot is empty or when the scope, repo
 * or onSignedIn instances change.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ModifierKt
import androidx.compose.ui.node.ComposeUiNode
import kotlinx.coroutines.internal.ContextScope
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.ui.AppKtExternalSyntheticLambda22
import vn.talrilio.app.ui.components.ComponentsKt
import vn.talrilio.app.ui.theme.Sx

class OnboardingKtExternalSyntheticLambda19(
    val sendEnabled: Boolean,
    val scope: ContextScope,
    val repo: AccountRepo,
    val onSignedIn: () -> Unit,
    val codeSent: MutableState<Boolean>,
    val email: MutableState<String>,
    val error: MutableState<String>,
    val busy: MutableState<Boolean>,
    val resendSeconds: ParcelableSnapshotMutableIntState,
    val code: MutableState<String>,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * p0 is not read; p1 is the composer and p2 is the changed mask.
     */
    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerImpl
        val changed = p2 as Int
        // When this masked check holds and the composer may skip, the previous output is kept; any
        // other mask, or a composer that cannot skip, runs the whole body.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val empty = Composer.Empty
            if (!codeSent.value) {
                // Email step: ask for the address and send a sign-in code
                composer.startReplaceGroup(1778264535)
                val emailValue = email.value
                // Remembered slots are read in the same order on every pass, so each
                // rememberedValue call pairs with the same slot. The email setter is created only
                // when its slot is empty, since it captures nothing but the email holder.
                var onEmailChange = composer.rememberedValue()
                if (onEmailChange === empty) {
                    onEmailChange = OnboardingKtExternalSyntheticLambda21(email, 3)
                    composer.updateRememberedValue(onEmailChange)
                }
                Field_aBJ7Fi4(emailValue, onEmailChange as Function1<*, *>, "Gmail c\u1ee7a b\u1ea1n", 6, 0, false,
                    "vidu@gmail.com", composer, 1576368, 48)
                ErrorText(error.value, composer, 0)
                val isBusy = busy.value
                // The Boolean or does not short-circuit, so both changedInstance checks always run
                // and keep their slots in step. A new scope or repo forces a fresh send callback.
                val invalid = composer.changedInstance(scope) or composer.changedInstance(repo)
                var onSend = composer.rememberedValue()
                if (invalid || onSend === empty) {
                    onSend = OnboardingKtExternalSyntheticLambda25(scope, error, busy, repo, email, codeSent,
                        resendSeconds)
                    composer.updateRememberedValue(onSend)
                }
                Busy(isBusy, "G\u1eedi m\u00e3 \u0111\u0103ng nh\u1eadp", sendEnabled, onSend as Function0<*>,
                    composer, 48, 0)
                // Closes the replace group opened for the email step.
                composer.end(false)
            } else {
                // Code step: enter the 6-digit code, resend it or change the email
                composer.startReplaceGroup(1778632970)
                val codeValue = code.value
                var onCodeChange = composer.rememberedValue()
                if (onCodeChange === empty) {
                    onCodeChange = OnboardingKtExternalSyntheticLambda21(code, 4)
                    composer.updateRememberedValue(onCodeChange)
                }
                Field_aBJ7Fi4(codeValue, onCodeChange as Function1<*, *>, "M\u00e3 6 s\u1ed1", 8, 0, false, null,
                    composer, 3504, 112)
                ErrorText(error.value, composer, 0)
                val isBusy = busy.value
                // Only the length is checked, not the content: "12345" disables sign-in, while
                // "123456" or "abcdef" enables it.
                val codeComplete = code.value.length == 6
                val scopeChanged = composer.changedInstance(scope) or composer.changedInstance(repo)
                // onSignedIn is compared with changed (equality), while scope and repo use
                // changedInstance; a difference in any of the three rebuilds the verify callback.
                val invalid = composer.changed(onSignedIn) or scopeChanged
                var onVerify = composer.rememberedValue()
                if (invalid || onVerify === empty) {
                    onVerify = OnboardingKtExternalSyntheticLambda23(scope, error, busy, repo, onSignedIn, email,
                        code, 1)
                    composer.updateRememberedValue(onVerify)
                }
                Busy(isBusy, "\u0110\u0103ng nh\u1eadp", codeComplete, onVerify as Function0<*>, composer, 48, 0)
                // The row is built by hand: a measure policy spaces children 10 dp apart,
                // top-aligned, and a reusable layout node then gets its policy, composition
                // locals, key hash and modifier in that order.
                val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.spacedBy_0680j_4(10), Alignment.Top, composer, 6)
                val compoundKeyHash = composer.compoundKeyHash
                val localMap = composer.currentCompositionLocalScope()
                val modifier = ModifierKt.materializeModifier(composer, Modifier)
                val constructor = ComposeUiNode.Constructor
                composer.startReusableNode()
                // A node is created only on first insertion; later passes reuse the existing one.
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                AnchoredGroupPath.set_impl(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key hash is written only on insertion or when the remembered hash differs
                // from the current one.
                if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, composer, compoundKeyHash, setKeyHash)
                }
                AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                // While the countdown is positive, the label appends the remaining count and "s",
                // so 42 ends in "42s"; at 0 or below, a fixed label is shown instead.
                val resendLabel = if (resendSeconds.intValue > 0) {
                    "G\u1eedi l\u1ea1i sau " + resendSeconds.intValue + "s"
                } else {
                    "G\u1eedi l\u1ea1i m\u00e3"
                }
                val resendModifier = RowScope.`weight$default`(1.0f)
                val background = Sx.Sunken
                val content = Sx.Ink
                // Resend requires the count to be exactly 0 and busy to be false. A negative count
                // would show the fixed label but still keep the button disabled.
                val canResend = resendSeconds.intValue == 0 && !busy.value
                val resendChanged = composer.changedInstance(scope) or composer.changedInstance(repo)
                var onResend = composer.rememberedValue()
                if (resendChanged || onResend === empty) {
                    onResend = OnboardingKtExternalSyntheticLambda24(scope, error, busy, repo, email, resendSeconds, 1)
                    composer.updateRememberedValue(onResend)
                }
                ComponentsKt.PillButton_zuIWWlc(resendLabel, resendModifier, background, content, null, canResend,
                    null, 0.0f, onResend as Function0<*>, composer, 0, 208)
                // Both pills take weight 1, so they split the row width evenly.
                val changeEmailModifier = RowScope.`weight$default`(1.0f)
                var onChangeEmail = composer.rememberedValue()
                if (onChangeEmail === empty) {
                    // Built only once, this callback captures codeSent, code and error.
                    onChangeEmail = AppKtExternalSyntheticLambda22(codeSent, code, error, 3)
                    composer.updateRememberedValue(onChangeEmail)
                }
                ComponentsKt.PillButton_zuIWWlc("\u0110\u1ed5i email", changeEmailModifier, background, content, null,
                    false, null, 0.0f, onChangeEmail as Function0<*>, composer, 100663302, 240)
                // end(true) closes the row's node group and end(false) closes the code step's
                // replace group; both must match the starts above, or the composer's group
                // structure goes out of balance.
                composer.end(true)
                composer.end(false)
            }
        }
        return Unit
    }
}
