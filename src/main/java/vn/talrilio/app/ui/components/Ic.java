/*
 * Holds one lazily built vector icon per field. Each is wrapped in a SynchronizedLazyImpl whose
 * initializer is a Function0 chosen by an integer id from HotlinesKt$$ExternalSyntheticLambda0 or
 * Ic$$ExternalSyntheticLambda3. Nothing is built for an icon until something first calls getValue
 * on its delegate. That first call runs the initializer once, even when several threads race, and
 * later calls return the same object. The static block creates every delegate during class
 * initialization, so all fields are set before any getter can run.
 */
package vn.talrilio.app.ui.components;

import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.SynchronizedLazyImpl;

import vn.talrilio.app.sense.HotlinesKt$$ExternalSyntheticLambda0;

/** Lazily built vector icons. */
public abstract class Ic {
    /**
     * The fields are public, so code elsewhere can read a delegate's value directly instead of
     * through one of the getters below.
     */
    public static final SynchronizedLazyImpl Alert$delegate;
    public static final SynchronizedLazyImpl Backspace$delegate;
    public static final SynchronizedLazyImpl Ballot$delegate;
    public static final SynchronizedLazyImpl Ban$delegate;
    public static final SynchronizedLazyImpl Bell$delegate;
    public static final SynchronizedLazyImpl Chat$delegate;
    public static final SynchronizedLazyImpl Check$delegate;
    public static final SynchronizedLazyImpl ChevronLeft$delegate;
    public static final SynchronizedLazyImpl ChevronRight$delegate;
    public static final SynchronizedLazyImpl Clock$delegate;
    public static final SynchronizedLazyImpl Close$delegate;
    public static final SynchronizedLazyImpl Download$delegate;
    public static final SynchronizedLazyImpl Eye$delegate;
    public static final SynchronizedLazyImpl Hash$delegate;
    public static final SynchronizedLazyImpl Key$delegate;
    public static final SynchronizedLazyImpl Ledger$delegate;
    public static final SynchronizedLazyImpl Lifebuoy$delegate;
    public static final SynchronizedLazyImpl Link$delegate;
    public static final SynchronizedLazyImpl Lock$delegate;
    public static final SynchronizedLazyImpl Logout$delegate;
    public static final SynchronizedLazyImpl Mail$delegate;
    public static final SynchronizedLazyImpl Monitor$delegate;
    public static final SynchronizedLazyImpl Phone$delegate;
    public static final SynchronizedLazyImpl Plus$delegate;
    public static final SynchronizedLazyImpl Radar$delegate;
    public static final SynchronizedLazyImpl Shield$delegate;
    public static final SynchronizedLazyImpl ShieldCheck$delegate;
    public static final SynchronizedLazyImpl Share$delegate;
    public static final SynchronizedLazyImpl Sliders$delegate;
    public static final SynchronizedLazyImpl Sparkle$delegate;
    public static final SynchronizedLazyImpl Speaker$delegate;
    public static final SynchronizedLazyImpl Tree$delegate;
    public static final SynchronizedLazyImpl Trash$delegate;
    public static final SynchronizedLazyImpl UserPlus$delegate;
    public static final SynchronizedLazyImpl Users$delegate;

    static {
        // The integer selects a branch only within its own lambda class, so a number means
        // something only together with that class. For example, Ic$$ExternalSyntheticLambda3 with
        // 1 builds the lock path and with 2 the radar.
        ShieldCheck$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(2));
        Shield$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(4));
        Alert$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(16));
        Chat$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(26));
        Key$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(27));
        Lifebuoy$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(28));
        Sliders$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(29));
        // Lock through UserPlus, apart from ChevronLeft and Phone, use
        // Ic$$ExternalSyntheticLambda3 ids 0 to 9, such as 4 for check and 5 for close. Only those
        // ids are used, so that class's default branch, which returns a Scale rather than an
        // ImageVector, is never reached from here.
        Lock$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(1));
        Radar$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(2));
        ChevronRight$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(3));
        ChevronLeft$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(13));
        Phone$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(24));
        Speaker$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(0));
        Check$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(4));
        Close$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(5));
        Bell$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(6));
        Ballot$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(7));
        Users$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(8));
        UserPlus$delegate = new SynchronizedLazyImpl(new Ic$$ExternalSyntheticLambda3(9));
        Plus$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(3));
        Ledger$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(5));
        Sparkle$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(6));
        Mail$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(7));
        Link$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(8));
        Download$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(9));
        Hash$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(10));
        Clock$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(11));
        Ban$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(12));
        Share$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(14));
        Eye$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(15));
        new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(17));
        Backspace$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(18));
        Monitor$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(19));
        Logout$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(20));
        Tree$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(21));
        new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(22));
        Trash$delegate = new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(23));
        new SynchronizedLazyImpl(new HotlinesKt$$ExternalSyntheticLambda0(25));
    }

    /**
     * The cast assumes the initializer returns an ImageVector. For Check that is branch 4 of
     * Ic$$ExternalSyntheticLambda3, which calls HeuristicKt.icon with the name check, one path and
     * a width of 2.4.
     */
    public static ImageVector getCheck() {
        return (ImageVector) Check$delegate.getValue();
    }

    /**
     * Comes from branch 3, named chevR: a single path with width 2.2, slightly thinner than check
     * and close at 2.4.
     */
    public static ImageVector getChevronRight() {
        return (ImageVector) ChevronRight$delegate.getValue();
    }

    public static ImageVector getClose() {
        return (ImageVector) Close$delegate.getValue();
    }

    public static ImageVector getLock() {
        return (ImageVector) Lock$delegate.getValue();
    }

    /**
     * Unlike Lock and Check, Phone is built by HotlinesKt$$ExternalSyntheticLambda0 branch 24, not
     * by the local lambda class.
     */
    public static ImageVector getPhone() {
        return (ImageVector) Phone$delegate.getValue();
    }

    /**
     * ShieldCheck is the first delegate created in the static block, from
     * HotlinesKt$$ExternalSyntheticLambda0 branch 2.
     */
    public static ImageVector getShieldCheck() {
        return (ImageVector) ShieldCheck$delegate.getValue();
    }
}
