/*
 * Adapts a classId and an AppCtx into a no-argument callback that calls pop() on the AppCtx for
 * every classId.
 */
package vn.talrilio.app.ui.protect

import vn.talrilio.app.ui.AppCtx

internal class SenseScreenPop(private val classId: Int, private val receiver: AppCtx) :
    Function0<Unit> {
    override fun invoke() {
        when (this.classId) {
            0 -> receiver.pop()
            else -> receiver.pop()
        }
    }
}
