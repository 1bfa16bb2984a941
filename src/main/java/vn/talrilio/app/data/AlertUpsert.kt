/*
 * Reduces a CircleState to a copy in which the captured alert is either inserted or swapped in by
 * id.
 */
package vn.talrilio.app.data

/** Inserts [alert] into the circle's alerts, replacing one with the same id. */
class AlertUpsert(
    val store: LiveStore,
    val alert: Alert,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Every kind runs the same upsert. An alert whose id is already present replaces that entry at
     * its position, so [a, b] updated with a new b stays [a, b'], while an unknown id c is put at
     * the front to give [c, a, b]. The input state is never changed in place, because a copied or
     * new list goes into the returned copy.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> {
            val state = arg as CircleState
            val alerts = state.alerts
            val index = alerts.indexOfFirst { it.id == alert.id }
            val updated = if (index >= 0) {
                ArrayList(alerts).also { it[index] = alert }
            } else {
                listOf(alert) + alerts
            }
            state.copy(alerts = updated)
        }
        1 -> {
            val state = arg as CircleState
            val alerts = state.alerts
            val index = alerts.indexOfFirst { it.id == alert.id }
            val updated = if (index >= 0) {
                ArrayList(alerts).also { it[index] = alert }
            } else {
                listOf(alert) + alerts
            }
            state.copy(alerts = updated)
        }
        else -> {
            val state = arg as CircleState
            val alerts = state.alerts
            val index = alerts.indexOfFirst { it.id == alert.id }
            val updated = if (index >= 0) {
                ArrayList(alerts).also { it[index] = alert }
            } else {
                listOf(alert) + alerts
            }
            state.copy(alerts = updated)
        }
    }
}
