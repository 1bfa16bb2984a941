/*
 * Dispatches by id to two-argument callbacks: Compose restart and content lambdas, plus the
 * folding functions that print and merge coroutine contexts. Compose branches take the composer
 * first and the change flags second. Content branches skip their body when nothing changed;
 * otherwise they emit a fixed text, the app root or a pill. Restart branches 0, 4 and 8 pass
 * updateChangedFlags(1), setting the lowest change bit, which forces recomposition.
 */
package vn.talrilio.app.ui

import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import vn.talrilio.app.ui.auth.NeedsConfigScreen
import vn.talrilio.app.ui.family.RequirePill

/** Two-argument lambdas of the app UI, selected by [id]. */
class AppLambda3(val id: Int) : (Any?, Any?) -> Any? {

    /**
     * The first argument is ignored; only id selects the behaviour.
     */
    constructor(i: Int, id: Int) : this(id)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (id) {
            0 -> {
                val composer = p1 as ComposerImpl
                SentinelApp(updateChangedFlags(1), composer)
            }
            1 -> {
                val acc2 = p1 as String
                val element = p2 as CoroutineContext.Element
                // Joins element descriptions with ", " and no leading separator: folding A then B
                // from an empty string gives "A, B".
                if (acc2.length == 0) {
                    return element.toString()
                }
                return acc2 + ", " + element
            }
            2 -> {
                // Adds the element while keeping the dispatcher last
                val acc3 = p1 as CoroutineContext
                val element2 = p2 as CoroutineContext.Element
                // Removing the element's key first makes a new element replace an old one with the
                // same key instead of appearing twice.
                val folded = acc3.minusKey(element2.key)
                if (folded === EmptyCoroutineContext) {
                    return element2
                }
                // The dispatcher is taken out and re-added as the outermost element. For Job +
                // Dispatcher plus Name the result is ((Job, Name), Dispatcher). A new dispatcher
                // already removed the old one above, so no interceptor remains and it lands last
                // through the plain pair.
                val interceptor = folded[ContinuationInterceptor.Key] as CoroutineDispatcher?
                if (interceptor == null) {
                    return CombinedContext(folded, element2)
                }
                val left = folded.minusKey(ContinuationInterceptor.Key)
                // When the dispatcher was all that remained, the result is just the element
                // followed by the dispatcher.
                if (left === EmptyCoroutineContext) {
                    return CombinedContext(element2, interceptor)
                }
                return CombinedContext(CombinedContext(left, element2), interceptor)
            }
            3 -> {
                val composer = p1 as ComposerImpl
                // Low bits equal to 2 mean the parent reported no change; if the composer can also
                // skip, the earlier output is kept and nothing is emitted.
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    SentinelApp(0, composer)
                }
            }
            4 -> {
                val composer = p1 as ComposerImpl
                NeedsConfigScreen(updateChangedFlags(1), composer)
            }
            5 -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g("Gõ XOA", null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0,
                        null, composer, 6, 0, 131070)
                }
            }
            6 -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g("Mã liên kết (vd ABCD-2345)", null, 0L, 0L, null, null, null, 0L, null,
                        0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
                }
            }
            7 -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Same skip check as above, rendering the pill with no change bits of its own.
                    RequirePill(0, composer)
                }
            }
            8 -> {
                val composer = p1 as ComposerImpl
                RequirePill(updateChangedFlags(1), composer)
            }
            9 -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g("Ví dụ: Công an thông báo bà liên quan vụ án, không được nói với ai…",
                        null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
                }
            }
            10 -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g("https://…", null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0,
                        0, null, composer, 6, 0, 131070)
                }
            }
            else -> {
                val composer = p1 as ComposerImpl
                if (((p2 as Int) and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    TextKt.Text__4IGK_g("Chữ hiển thị trong tin nhắn (nếu khác)",
                        null, 0L, 0L, null, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
                }
            }
        }
        return Unit
    }
}
