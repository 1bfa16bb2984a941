/*
 * Holds one checked link's verdict, its host forms and the reasons shown to the user.
 */
package vn.talrilio.app.ui.protect

data class LinkResult(
    val url: String,
    val status: String,
    val rules: List<*>,
    val hostUnicode: String,
    val hostAscii: String,
    val officialFor: String?,
    val lookalikeOf: String?,
    val reasons: List<*>,
    val note: String
)
