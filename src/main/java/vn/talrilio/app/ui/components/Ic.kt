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
import vn.talrilio.app.sense.circle
import vn.talrilio.app.sense.icon

/** Lazily built vector icons. */
object Ic {
    private fun shared(id: Int) = lazy { LazyValueFactory(id)() as ImageVector }
    private fun local(id: Int) = lazy { IconFactory(id)() as ImageVector }

    // The integer selects a branch only within its own factory class, so a number means
    // something only together with that class. For example, IconFactory with
    // 1 builds the lock path and with 2 the radar.
    /**
     * ShieldCheck is the first delegate created in the static block, from
     * LazyValueFactory branch 2.
     */
    val ShieldCheck by shared(2)
    val Shield by shared(4)
    val Alert by shared(16)
    val Chat by shared(26)
    val Key by shared(27)
    val Lifebuoy by shared(28)
    val Sliders by shared(29)
    // Lock through UserPlus, apart from ChevronLeft and Phone, use
    // IconFactory ids 0 to 9, such as 4 for check and 5 for close. Only those
    // ids are used, so that class's default branch, which returns a Scale rather than an
    // ImageVector, is never reached from here.
    val Lock by local(1)
    val Radar by local(2)
    /**
     * Comes from branch 3, named chevR: a single path with width 2.2, slightly thinner than check
     * and close at 2.4.
     */
    val ChevronRight by local(3)
    val ChevronLeft by shared(13)
    /**
     * Unlike Lock and Check, Phone is built by LazyValueFactory branch 24, not
     * by the local IconFactory.
     */
    val Phone by shared(24)
    val Speaker by local(0)
    /**
     * The cast assumes the initializer returns an ImageVector. For Check that is branch 4 of
     * IconFactory, which calls icon with the name check, one path and
     * a width of 2.4.
     */
    val Check by local(4)
    val Close by local(5)
    val Bell by local(6)
    val Ballot by local(7)
    val Users by local(8)
    val UserPlus by local(9)
    val Plus by shared(3)
    val Ledger by shared(5)
    val Sparkle by shared(6)
    val Mail by shared(7)
    val Link by shared(8)
    val Download by shared(9)
    val Hash by shared(10)
    val Clock by shared(11)
    val Ban by shared(12)
    val Share by shared(14)
    val Eye by shared(15)
    val Backspace by shared(18)
    val Monitor by shared(19)
    val Logout by shared(20)
    val Tree by shared(21)
    val Trash by shared(23)
    /** Placeholder: one solid disc (a circle stroked as wide as its diameter), drawn in the caller's tint. */
    val ShieldOff by lazy { icon("shieldOff", arrayOf(circle(12f, 12f, 4f)), 8f) }
    val Warning get() = Alert
    val AccessTime get() = Clock
    val HowToVote get() = Ballot
}
