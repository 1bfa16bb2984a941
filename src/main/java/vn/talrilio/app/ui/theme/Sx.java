/*
 * Holds the app's colours as static constants. Each one is built once, when the class initialises,
 * from a 32-bit ARGB literal passed to Compose's Color factory and stored in its packed long form.
 * The names fall into families: Bg, Raised and Sunken; the Ink tiers with Line, LineStrong and
 * Dash; the Brand shades; the Night shades; Mint, Amber and Online; Safe and Scam with their Soft
 * forms; and L1 to L3 with their companions. Composables read these fields directly, as
 * MoreScreensLambda does with Ink and NightInk.
 */
package vn.talrilio.app.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

// Color palette of the app's theme.
public abstract class Sx {
    /**
     * Fields are plain longs that hold packed colours rather than Color objects, so comparing two
     * of them with == compares the colour values themselves.
     */
    public static final long Bg;
    public static final long Raised;
    public static final long Sunken;
    public static final long Ink;
    public static final long Ink2;
    public static final long Ink3;
    public static final long Line;
    public static final long LineStrong;
    public static final long Dash;
    public static final long Brand;
    public static final long BrandDeep;
    public static final long BrandSoft;
    public static final long Night;
    public static final long Night2;
    public static final long NightLine;
    public static final long NightInk;
    public static final long NightInk2;
    public static final long Mint;
    public static final long Amber;
    public static final long AmberNight;
    public static final long AmberNight2;
    public static final long Online;
    public static final long Safe;
    public static final long SafeSoft;
    public static final long SafeText;
    /**
     * L1, L2 and L3 each pair a base colour with Soft and Text companions; only L2 adds a Line
     * shade, and only L3 adds the Deep shades.
     */
    public static final long L1;
    public static final long L1Soft;
    public static final long L1Text;
    public static final long L2;
    public static final long L2Soft;
    public static final long L2Text;
    public static final long L2Line;
    public static final long L3;
    public static final long L3Soft;
    public static final long L3Text;
    public static final long L3Deep;
    public static final long L3DeepInk;
    public static final long L3DeepInk2;
    public static final long Scam;
    public static final long ScamSoft;
    public static final long SimInk;

    static {
        // The JVM runs this initialiser once, on first access to any field of the class, so every
        // constant is fixed before any composable reads it.
        Bg = ColorKt.Color(4294112756L);
        Raised = ColorKt.Color(4294967295L);
        Sunken = ColorKt.Color(4293389546L);
        Ink = ColorKt.Color(4279048990L);
        Ink2 = ColorKt.Color(4281616202L);
        Ink3 = ColorKt.Color(4284116078L);
        Line = ColorKt.Color(4292535007L);
        LineStrong = ColorKt.Color(4291022282L);
        Dash = ColorKt.Color(4290759623L);
        Brand = ColorKt.Color(4278875236L);
        BrandDeep = ColorKt.Color(4278603589L);
        BrandSoft = ColorKt.Color(4292670188L);
        Night = ColorKt.Color(4278852127L);
        Night2 = ColorKt.Color(4279248428L);
        NightLine = ColorKt.Color(4280236608L);
        NightInk = ColorKt.Color(4293588210L);
        NightInk2 = ColorKt.Color(4289315005L);
        Mint = ColorKt.Color(4284409552L);
        Amber = ColorKt.Color(4294948167L);
        AmberNight = ColorKt.Color(4281211403L);
        AmberNight2 = ColorKt.Color(4282197008L);
        Online = ColorKt.Color(4282244247L);
        Safe = ColorKt.Color(4279533658L);
        SafeSoft = ColorKt.Color(4292735720L);
        SafeText = ColorKt.Color(4279135048L);
        L1 = ColorKt.Color(4286930944L);
        L1Soft = ColorKt.Color(4294635464L);
        L1Text = ColorKt.Color(4285222144L);
        L2 = ColorKt.Color(4289547275L);
        L2Soft = ColorKt.Color(4294763987L);
        L2Text = ColorKt.Color(4287249416L);
        L2Line = ColorKt.Color(4293969572L);
        L3 = ColorKt.Color(4289732397L);
        L3Soft = ColorKt.Color(4294499550L);
        L3Text = ColorKt.Color(4287501858L);
        L3Deep = ColorKt.Color(4281011988L);
        L3DeepInk = ColorKt.Color(4294701040L);
        L3DeepInk2 = ColorKt.Color(4292458427L);
        Scam = ColorKt.Color(4289076009L);
        ScamSoft = ColorKt.Color(4294567912L);
        SimInk = ColorKt.Color(4289026048L);
        ColorKt.Color(4292446748L);
    }
}
