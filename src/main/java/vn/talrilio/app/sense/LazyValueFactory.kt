/*
 * Produces one value per instance, chosen by the kind fixed at construction. Id 0 builds the
 * dial-key to hotline map, id 1 yields Unit, and ids 2 to 28 each build a named icon from an array
 * of path strings and a float. Since invoke returns Any, the caller must cast the result to the
 * type its id produces. A mismatched id gives a value of the wrong type instead of failing here.
 * Nothing is stored, so every invoke builds its value again.
 */
package vn.talrilio.app.sense

/** Shared factory for lazily built values (hotline map, icons), selected by [kind]. */
class LazyValueFactory(
    val kind: Int
) : () -> Any {
    /**
     * Runs the branch for kind on every call. For id 0 this means each call returns a new map
     * with the same content.
     */
    override operator fun invoke(): Any {
        return when (kind) {
            // Uses the same expression as HOTLINE_BY_KEY's initializer, so the two maps hold the
            // same keys only while both expressions stay identical.
            0 -> OFFICIAL_HOTLINES.associateBy { dialKey(it.number) }
            // Id 1 carries no value and returns Unit.
            1 -> Unit
            // Each icon call passes a name, an array of SVG path strings using commands such as M,
            // l and a, and a float. Ids 2 and 4 share the same outline path, and id 2 adds one
            // extra stroke.
            2 -> icon("shieldCheck", arrayOf("M12 3l7 3v5c0 4.5-3 8.2-7 10-4-1.8-7-5.5-7-10V6l7-3z", "M9 12l2 2 4-4"), 2.0f)
            3 -> icon("plus", arrayOf("M12 5v14M5 12h14"), 2.0f)
            4 -> icon("shield", arrayOf("M12 3l7 3v5c0 4.5-3 8.2-7 10-4-1.8-7-5.5-7-10V6l7-3z"), 2.0f)
            5 -> icon("ledger", arrayOf("M4 19.5A2.5 2.5 0 0 1 6.5 17H20", "M6.5 2H20v20H6.5A2.5 2.5 0 0 1 4 19.5v-15A2.5 2.5 0 0 1 6.5 2z", "M9 9l2 2 4-4"), 2.0f)
            // Passes 1.8 where most entries pass 2.0.
            6 -> icon("sparkle", arrayOf("M12 3l1.8 4.7 4.7 1.8-4.7 1.8L12 16l-1.8-4.7L5.5 9.5l4.7-1.8z", "M19 15l.8 2.2 2.2.8-2.2.8-.8 2.2-.8-2.2-2.2-.8 2.2-.8z"), 1.8f)
            7 -> icon("mail", arrayOf("M5 6h14a1 1 0 0 1 1 1v10a1 1 0 0 1-1 1H5a1 1 0 0 1-1-1V7a1 1 0 0 1 1-1z", "M4 7l8 6 8-6"), 2.0f)
            8 -> icon("link", arrayOf("M10 13a5 5 0 0 0 7.5.5l3-3a5 5 0 0 0-7-7l-1.7 1.7", "M14 11a5 5 0 0 0-7.5-.5l-3 3a5 5 0 0 0 7 7l1.7-1.7"), 2.0f)
            9 -> icon("download", arrayOf("M12 3v12M7 10l5 5 5-5M5 21h14"), 2.0f)
            10 -> icon("hash", arrayOf("M4 9h16M4 15h16M10 3L8 21M16 3l-2 18"), 2.0f)
            // This array mixes results of circle with plain path strings, as ids 12, 15, 21, 27,
            // 28 and the fallback do.
            11 -> icon("clock", arrayOf(circle(12.0f, 12.0f, 9.0f), "M12 7v5l3 2"), 2.0f)
            12 -> icon("ban", arrayOf(circle(12.0f, 12.0f, 9.0f), "M5.6 5.6l12.8 12.8"), 2.0f)
            // Passes 2.2, the only value above 2.0 in this table.
            13 -> icon("chevL", arrayOf("M15 18l-6-6 6-6"), 2.2f)
            14 -> icon("share", arrayOf("M4 12v7a2 2 0 0 0 2 2h12a2 2 0 0 0 2-2v-7", "M16 6l-4-4-4 4", "M12 2v13"), 2.0f)
            15 -> icon("eye", arrayOf("M2 12s3.5-7 10-7 10 7 10 7-3.5 7-10 7S2 12 2 12z", circle(12.0f, 12.0f, 3.0f)), 2.0f)
            16 -> icon("alert", arrayOf("M12 4L2.5 20h19z", "M12 10v4M12 17.5v.01"), 2.0f)
            17 -> icon("home", arrayOf("M3 11l9-8 9 8", "M5 10v10h14V10"), 2.0f)
            18 -> icon("backspace", arrayOf("M9 5h11a1 1 0 0 1 1 1v12a1 1 0 0 1-1 1H9l-6-7z", "M12 9.5l5 5M17 9.5l-5 5"), 2.0f)
            19 -> icon("monitor", arrayOf("M4 4h16a1 1 0 0 1 1 1v10a1 1 0 0 1-1 1H4a1 1 0 0 1-1-1V5a1 1 0 0 1 1-1z", "M8 20h8M12 16v4"), 2.0f)
            20 -> icon("logout", arrayOf("M9 21H5a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2h4", "M16 17l5-5-5-5", "M21 12H9"), 2.0f)
            21 -> icon("tree", arrayOf(circle(12.0f, 5.0f, 2.5f), circle(6.0f, 19.0f, 2.5f), circle(18.0f, 19.0f, 2.5f), "M12 7.5V12M6 16.5V12h12v4.5"), 2.0f)
            22 -> icon("wifi", arrayOf("M5 12.5a10 10 0 0 1 14 0M8.5 16a5 5 0 0 1 7 0", "M12 19.5v.01", "M1.5 9a15 15 0 0 1 21 0"), 2.0f)
            23 -> icon("trash", arrayOf("M4 7h16M9 7V4h6v3M6 7l1 13h10l1-13"), 2.0f)
            24 -> icon("phone", arrayOf("M22 16.9v3a2 2 0 0 1-2.2 2 19.8 19.8 0 0 1-8.6-3.1 19.5 19.5 0 0 1-6-6 19.8 19.8 0 0 1-3.1-8.7A2 2 0 0 1 4.1 2h3a2 2 0 0 1 2 1.7c.1 1 .4 1.9.7 2.8a2 2 0 0 1-.5 2.1L8.1 9.9a16 16 0 0 0 6 6l1.3-1.3a2 2 0 0 1 2.1-.5c.9.3 1.8.6 2.8.7a2 2 0 0 1 1.7 2z"), 2.0f)
            25 -> icon("fingerprint", arrayOf("M12 11v3a8 8 0 0 1-1.5 4.7", "M8.5 7.6A5 5 0 0 1 17 11v1.5a12 12 0 0 1-.8 4.3", "M7 11a5 5 0 0 1 .3-1.7M7 14.5V11", "M4 9a8.5 8.5 0 0 1 15.6-1.6M20 12v.5"), 2.0f)
            26 -> icon("chat", arrayOf("M21 12a8 8 0 0 1-11.6 7.1L4 20l1-4.6A8 8 0 1 1 21 12z"), 2.0f)
            27 -> icon("key", arrayOf(circle(8.0f, 15.0f, 4.0f), "M10.8 12.2L19 4M16 7l3 3M13.5 9.5l2 2"), 2.0f)
            // This is the last explicit id. Any kind above 28 or below 0 falls through to the
            // sliders icon, so an unknown id never throws.
            28 -> icon("lifebuoy", arrayOf(circle(12.0f, 12.0f, 9.0f), circle(12.0f, 12.0f, 3.6f), "M5.6 5.6l3.9 3.9M14.5 14.5l3.9 3.9M18.4 5.6l-3.9 3.9M9.5 14.5l-3.9 3.9"), 2.0f)
            else -> icon("sliders", arrayOf("M4 6h9M17 6h3M4 12h3M11 12h9M4 18h11M19 18h1", circle(15.0f, 6.0f, 2.0f), circle(9.0f, 12.0f, 2.0f), circle(17.0f, 18.0f, 2.0f)), 2.0f)
        }
    }
}
