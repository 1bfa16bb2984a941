/*
 * One checklist entry, its done flag and who completed it.
 */
package vn.talrilio.app.data

data class ChecklistItem(
    val id: String,
    val label_vi: String,
    val done: Boolean,
    val done_by: String?,
)
