/*
 * Stores the arguments of a StepCard or TreeLinkEditor call so that the same call can be run again
 * later with a new composer; the constructor used fixes classId, which picks the call.
 */
package vn.talrilio.app.ui.family

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx

class FamilyTreeLambda67 private constructor(
    private val classId: Int,
    private val arg0: Int,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Int,
) : Function2<Composer, Int, Unit> {

    constructor(num: Int, title: String, text: String, content: ComposableLambdaImpl, changed: Int) :
        this(classId = 0, arg0 = num, arg1 = title, arg2 = text, arg3 = content, arg4 = changed)

    /**
     * The changed flags go to arg0 and the defaults mask to arg4, unlike the step constructor,
     * which keeps changed in arg4.
     */
    constructor(ctx: AppCtx, member: Member, done: Function2<Composer, Int, Unit>, changed: Int, defaults: Int) :
        this(classId = 1, arg0 = changed, arg1 = ctx, arg2 = member, arg3 = done, arg4 = defaults)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            // Thẻ bước.
            0 -> {
                // The flags passed on are the stored changed value with its lowest bit set, run
                // through updateChangedFlags, rather than the changed argument given to invoke.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(arg4 or 1)
                FamilyTreeKt.StepCard(arg0, arg1 as String, arg2 as String, arg3 as ComposableLambdaImpl, composer, updateChangedFlags)
            }
            // Hàng sửa liên kết trong cây của một người.
            else -> {
                val ctx = arg1 as AppCtx
                val member = arg2 as Member
                val done = arg3 as Function2<Composer, Int, Unit>
                // Same flag handling as the step branch, while arg4 is passed through as the
                // defaults mask.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(arg0 or 1)
                FamilyTreeKt.TreeLinkEditor(ctx, member, done, composer, updateChangedFlags, arg4)
            }
        }
    }
}
