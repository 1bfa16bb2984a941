/*
 * Runs one of nine click-style actions, chosen by kind (2 to 9, and else), that the Compose
 * screens build with up to three captured values. Each branch casts first, second and third to the
 * types it expects, so a mismatched triple fails with a ClassCastException when invoked. The
 * actions launch work on ctx.store, reset or set Compose state, push screens onto ctx.stack, open
 * a share sheet, or read a warning aloud through ctx.speak.
 */
package vn.talrilio.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import vn.talrilio.app.data.Alert
import vn.talrilio.app.data.CheckIncidentItemAction
import vn.talrilio.app.data.ChecklistItem
import vn.talrilio.app.data.Incident
import vn.talrilio.app.data.PreviewLinkAction
import vn.talrilio.app.data.Member
import vn.talrilio.app.data.Proposal
import vn.talrilio.app.data.VoteDecision
import vn.talrilio.app.data.approveMemberAndLink
import vn.talrilio.app.ui.components.hhmm
import vn.talrilio.app.ui.family.MemberAction
import vn.talrilio.app.ui.family.LinkPreviewSetter

// One of several UI actions, picked by kind; the captured values depend on the action.
class AppAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            2 -> {
                val ctx = first as AppCtx
                val note = second as Note
                val shown = third as MutableState<Any?>
                // The shown state is cleared before note.go is pushed, so the new stack top is
                // shown without the old value.
                shown.value = null
                ctx.stack.add(note.go)
            }
            3 ->{
                val ok = first as MutableState<Boolean>
                // All three states are reset together: the flag goes false, the text is emptied
                // and the selection becomes null.
                ok.value = false
                val pass = second as MutableState<String>
                pass.value = ""
                val target = third as MutableState<Any?>
                target.value = null
            }
            4 -> {
                val context = first as Context
                val m = second as Member
                val incident = third as Incident
                // The text is a header line with the member's display name, a ledger line, then
                // one line per timeline pair formatted by hhmm; an empty timeline leaves only the
                // two header lines.
                val text = buildString {
                    append("HỒ SƠ SỰ CỐ SENTINEL — ${m.display_name}\n")
                    append("Sổ cái #${incident.ledger_seq}\n")
                    incident.timeline.forEach { (time, line) -> append("${hhmm(time)} · $line\n") }
                }
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text)
                // Wrapping the send intent in a chooser makes the user pick the target app each
                // time.
                context.startActivity(
                    Intent.createChooser(
                        send,
                        "Chia sẻ hồ sơ"
                    )
                )
            }
            5 -> {
                val ctx = first as AppCtx
                val incident = second as Incident
                val item = third as ChecklistItem
                // Passing !item.done toggles the item: a done item is sent as not done, and an
                // open item as done.
                ctx.store.launch(
                    "Cập nhật checklist",
                    CheckIncidentItemAction(ctx.store, incident.id, item.id, !item.done)
                )
            }
            6 -> {
                val ctx = first as AppCtx
                val m = second as Member
                val busy = third as MutableState<Boolean>
                // The flag is set to true before the refusal is sent, so it is already set while
                // that request runs.
                busy.value = true
                val store = ctx.store
                store.launch("Duyệt thành viên") {
                    store.approveMemberAndLink(m.id, false, null, false, null, MemberAction(ctx, m, 4))
                }
            }
            7 -> {
                val ctx = first as AppCtx
                val id = second as String
                val busy = third as MutableState<Boolean>
                // Unlike branch 6, this one takes a bare id instead of a Member and passes
                // NavigateAction as the final argument.
                busy.value = true
                val store = ctx.store
                store.launch("Duyệt thành viên") {
                    store.approveMemberAndLink(id, false, null, false, null, NavigateAction(ctx, 8))
                }
            }
            8 -> {
                val ctx = first as AppCtx
                val code = second as State<String>
                val preview = third as MutableState<Any?>
                // code.value is read when the action runs, not when it is built, so the current
                // input is checked.
                ctx.store.launch(
                    "Kiểm tra mã liên kết", PreviewLinkAction(
                        ctx.store, code.value,
                        LinkPreviewSetter(preview, 2), 0))
            }
            9 -> {
                val choice = first as State<VoteDecision?>
                val ctx = second as AppCtx
                val p = third as Proposal
                // A PinConfirm screen is pushed only when a decision has been chosen; with a null
                // choice the action does nothing.
                val value = choice.value
                if (value != null) ctx.stack.add(
                    Screen.PinConfirm(
                        p.id,
                        value
                    )
                )
            }
            else -> {
                // A null label is spoken as an empty string, so the sentence simply ends after the
                // reason.
                val ctx = first as AppCtx
                val alert = second as Alert
                val label = third as String?
                ctx.speak("Tin này có dấu hiệu lừa đảo. ${alert.reason_vi}. ${label ?: ""}")
            }
        }
    }
}
