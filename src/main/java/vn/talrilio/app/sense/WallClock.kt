/*
 * Supplies the current time in epoch milliseconds as a function object.
 */
package vn.talrilio.app.sense

/** Wall-clock time in milliseconds, used as the EventQueue clock. */
object WallClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
