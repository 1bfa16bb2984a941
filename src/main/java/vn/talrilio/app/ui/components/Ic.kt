/*
 * Holds one lazily built vector icon per field. Each is wrapped in a SynchronizedLazyImpl whose
 * initializer is a Function0 chosen by an integer id from LazyValueFactory or IconFactory.
 * Nothing is built for an icon until something first calls getValue
 * on its delegate. That first call runs the initializer once, even when several threads race, and
 * later calls return the same object. The static block creates every delegate during class
 * initialization, so all fields are set before any getter can run.
 * Warning, AccessTime and HowToVote are the names some screens use for the alert, clock and ballot
 * glyphs.
 */
package vn.talrilio.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import vn.talrilio.app.sense.LazyValueFactory
import vn.talrilio.app.sense.c
import vn.talrilio.app.sense.icon

/** Lazily built vector icons. */
object Ic {
    private fun h(id: Int) = lazy { LazyValueFactory(id)() as ImageVector }
    private fun l(id: Int) = lazy { IconFactory(id)() as ImageVector }

    // The integer selects a branch only within its own lambda class, so a number means
    // something only together with that class. For example, IconFactory with
    // 1 builds the lock path and with 2 the radar.
    /**
     * ShieldCheck is the first delegate created in the static block, from
     * LazyValueFactory branch 2.
     */
    val ShieldCheck by h(2)
    val Shield by h(4)
    val Alert by h(16)
    val Chat by h(26)
    val Key by h(27)
    val Lifebuoy by h(28)
    val Sliders by h(29)
    // Lock through UserPlus, apart from ChevronLeft and Phone, use
    // IconFactory ids 0 to 9, such as 4 for check and 5 for close. Only those
    // ids are used, so that class's default branch, which returns a Scale rather than an
    // ImageVector, is never reached from here.
    val Lock by l(1)
    val Radar by l(2)
    /**
     * Comes from branch 3, named chevR: a single path with width 2.2, slightly thinner than check
     * and close at 2.4.
     */
    val ChevronRight by l(3)
    val ChevronLeft by h(13)
    /**
     * Unlike Lock and Check, Phone is built by LazyValueFactory branch 24, not
     * by the local lambda class.
     */
    val Phone by h(24)
    val Speaker by l(0)
    /**
     * The cast assumes the initializer returns an ImageVector. For Check that is branch 4 of
     * IconFactory, which calls icon with the name check, one path and
     * a width of 2.4.
     */
    val Check by l(4)
    val Close by l(5)
    val Bell by l(6)
    val Ballot by l(7)
    val Users by l(8)
    val UserPlus by l(9)
    val Plus by h(3)
    val Ledger by h(5)
    val Sparkle by h(6)
    val Mail by h(7)
    val Link by h(8)
    val Download by h(9)
    val Hash by h(10)
    val Clock by h(11)
    val Ban by h(12)
    val Share by h(14)
    val Eye by h(15)
    val Backspace by h(18)
    val Monitor by h(19)
    val Logout by h(20)
    val Tree by h(21)
    val Trash by h(23)
    /** Placeholder: one solid disc (a circle stroked as wide as its diameter), drawn in the caller's tint. */
    val ShieldOff by lazy { icon("shieldOff", arrayOf(c(12f, 12f, 4f)), 8f) }
    val Warning get() = Alert
    val AccessTime get() = Clock
    val HowToVote get() = Ballot
}
