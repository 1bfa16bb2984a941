/*
 * Reducer that returns a new CircleState with a rebuilt incident list, never editing the input
 * list.
 */
package vn.talrilio.app.data

// Thay incident cùng id, hoặc chèn lên đầu nếu chưa có.
fun CircleState.upsertIncident(updated: Incident): CircleState {
    // Only the first match is replaced: [a, b] with new b gives [a, b'], with new c gives [c,
    // a, b].
    val idx = incidents.indexOfFirst { it.id == updated.id }
    val incidents = if (idx >= 0) incidents.toMutableList()
        .apply { set(idx, updated) } else listOf(updated) + incidents
    return copy(incidents = incidents)
}
