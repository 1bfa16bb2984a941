/*
 * Holds one lazily built vector icon per property. Most are built by the sense icon table
 * (HotlinesLambda0, picked by id); the rest are built here from SVG path strings with sense's
 * icon() and c(). Nothing is built for an icon until it is first read, and later reads return the
 * same object. Warning, AccessTime and HowToVote are the names some screens use for the alert,
 * clock and ballot glyphs.
 */
package vn.talrilio.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import vn.talrilio.app.sense.HotlinesLambda0
import vn.talrilio.app.sense.c
import vn.talrilio.app.sense.icon

/** Lazily built vector icons. */
object Ic {
    private fun h(id: Int) = lazy { HotlinesLambda0(id)() as ImageVector }
    private fun i(name: String, width: Float, vararg paths: String) = lazy { icon(name, arrayOf(*paths), width) }

    val ShieldCheck by h(2)
    val Plus by h(3)
    val Shield by h(4)
    val Ledger by h(5)
    val Sparkle by h(6)
    val Mail by h(7)
    val Link by h(8)
    val Download by h(9)
    val Hash by h(10)
    val Clock by h(11)
    val Ban by h(12)
    val ChevronLeft by h(13)
    val Share by h(14)
    val Eye by h(15)
    val Alert by h(16)
    val Backspace by h(18)
    val Monitor by h(19)
    val Logout by h(20)
    val Tree by h(21)
    val Trash by h(23)
    val Phone by h(24)
    val Chat by h(26)
    val Key by h(27)
    val Lifebuoy by h(28)
    val Sliders by h(29)
    val Speaker by i("speaker", 2.0f, "M11 5L6 9H2v6h4l5 4V5z", "M15.5 8.5a5 5 0 0 1 0 7M19 5a10 10 0 0 1 0 14")
    val Lock by i("lock", 2.0f, "M7 11h10a2 2 0 0 1 2 2v6a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2v-6a2 2 0 0 1 2-2z", "M8 11V7a4 4 0 0 1 8 0v4")
    val Radar by i("radar", 2.0f, c(12.0f, 12.0f, 9.0f), c(12.0f, 12.0f, 4.5f), "M12 12l5.5-5.5")
    val ChevronRight by i("chevR", 2.2f, "M9 18l6-6-6-6")
    val Check by i("check", 2.4f, "M5 12.5l4.5 4.5L19 7")
    val Close by i("close", 2.4f, "M6 6l12 12M18 6L6 18")
    val Bell by i("bell", 2.0f, "M18 8a6 6 0 0 0-12 0c0 7-3 9-3 9h18s-3-2-3-9", "M13.7 21a2 2 0 0 1-3.4 0")
    val Ballot by i("ballot", 2.0f, "M9 11l3 3 8-8", "M20 12v6a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2h9")
    val Users by i("users", 2.0f, "M17 21v-2a4 4 0 0 0-4-4H5a4 4 0 0 0-4 4v2", c(9.0f, 7.0f, 4.0f), "M23 21v-2a4 4 0 0 0-3-3.9", "M16 3.1a4 4 0 0 1 0 7.8")
    val UserPlus by i("userPlus", 2.0f, "M16 21v-2a4 4 0 0 0-4-4H6a4 4 0 0 0-4 4v2", c(9.0f, 7.0f, 4.0f), "M19 8v6M22 11h-6")
    val ShieldOff by i("shieldOff", 2.0f, "M12 3l7 3v5c0 4.5-3 8.2-7 10-4-1.8-7-5.5-7-10V6l7-3z", "M4 4l16 16")
    val Warning get() = Alert
    val AccessTime get() = Clock
    val HowToVote get() = Ballot
}
