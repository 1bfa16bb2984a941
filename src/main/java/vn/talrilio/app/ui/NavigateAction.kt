/*
 * Navigation action chosen by kind. Most cases push a screen onto ctx.stack, while others pop,
 * replace the top, unwind to the root or start store work first. Several ids share a destination:
 * 0, 13 and 17 all push Settings, and any id above 25 pops.
 */
package vn.talrilio.app.ui

import vn.talrilio.app.data.RotateJoinCodeAction
import vn.talrilio.app.data.sendDuressSignal
import vn.talrilio.app.ui.family.JobResultCallback

class NavigateAction(
    private val ctx: AppCtx,
    private val kind: Int
) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> ctx.stack.add(Screen.Settings)
            1 -> ctx.stack.add(Screen.Sense)
            2 -> {
                val store = ctx.store
                val callback = JobResultCallback(ctx, 0)
                // The new code from circle-rotate-code goes to the JobResultCallback callback.
                store.launch("Đổi mã gia đình", RotateJoinCodeAction(store, callback))
            }
            3 -> ctx.stack.add(Screen.Sense)
            4 -> ctx.stack.add(Screen.AiCheck(""))
            5 -> ctx.stack.add(Screen.LinkCheck(""))
            6 -> ctx.stack.add(Screen.LinkDevice)
            7 -> ctx.stack.add(Screen.Privacy)
            8 -> {
                // In both confirmation cases the toast is shown before the screen is popped.
                ctx.toast("Đã từ chối")
                ctx.pop()
            }
            9 -> {
                ctx.toast("Đã liên kết thiết bị")
                ctx.pop()
            }
            10 -> ctx.stack.add(Screen.Tree)
            11 -> ctx.stack.add(Screen.Ledger)
            12 -> ctx.stack.add(Screen.Privacy)
            13 -> ctx.stack.add(Screen.Settings)
            14 -> ctx.pop()
            15 -> ctx.stack.add(Screen.AiCheck(""))
            16 -> ctx.stack.add(Screen.LinkCheck(""))
            17 -> ctx.stack.add(Screen.Settings)
            18 -> ctx.stack.add(Screen.Sense)
            19 -> ctx.stack.add(Screen.PAsk)
            20 -> ctx.stack.add(Screen.PPassPick)
            21 -> {
                // The saved screen is pushed right after the store.launch call returns.
                ctx.store.launch("Gửi tín hiệu") { ctx.store.sendDuressSignal() }
                ctx.stack.add(Screen.PHelpSaved)
            }
            22 -> ctx.stack.add(Screen.Privacy)
            23 -> ctx.stack.add(Screen.Sense)
            // Uses ctx.replace on the current screen instead of pushing a new entry.
            24 -> ctx.replace(Screen.PPassPick)
            25 -> {
                // Pop back to the root screen.
                val stack = ctx.stack
                // Removing from the end leaves only index 0, so a stack of 4 loses 3 entries. A
                // stack of size 0 or 1 is left untouched.
                while (stack.size > 1) stack.removeAt(stack.size - 1)
            }
            else -> ctx.pop()
        }
    }
}
