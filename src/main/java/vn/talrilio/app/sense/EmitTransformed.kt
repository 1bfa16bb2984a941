/*
 * Suspending helper that emits transformed values into a flow.
 */
package vn.talrilio.app.sense

import kotlinx.coroutines.flow.FlowCollector

/** Emits the result of [transform] applied to [value]. */
public suspend fun FlowCollector<Any?>.emitTransformed(
    transform: suspend (Any?) -> Any?,
    value: Any?,
) {
    // transform runs to completion before emit, so a slow transform delays the emission.
    emit(transform(value))
}
