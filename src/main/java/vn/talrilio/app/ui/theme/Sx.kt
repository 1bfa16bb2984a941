/*
 * Holds the app's colours as static constants. Each one is built once, when the class initialises,
 * from a 32-bit ARGB literal passed to Compose's Color factory and stored in its packed long form.
 * The names fall into families: Bg, Raised and Sunken; the Ink tiers with Line, LineStrong and
 * Dash; the Brand shades; the Night shades; Mint, Amber and Online; Safe and Scam with their Soft
 * forms; and L1 to L3 with their companions. Composables read these fields directly, as
 * MoreScreensLambda does with Ink and NightInk.
 * L4 and the Warn pair reuse L3DeepInk and the L1 pair.
 */
package vn.talrilio.app.ui.theme

import androidx.compose.ui.graphics.Color

private object ColorKt { fun Color(v: Long) = androidx.compose.ui.graphics.Color(v) }

// Color palette of the app's theme.
object Sx {
    /**
     * Fields are plain longs that hold packed colours rather than Color objects, so comparing two
     * of them with == compares the colour values themselves.
     */
    val Bg: Color
    val Raised: Color
    val Sunken: Color
    val Ink: Color
    val Ink2: Color
    val Ink3: Color
    val Line: Color
    val LineStrong: Color
    val Dash: Color
    val Brand: Color
    val BrandDeep: Color
    val BrandSoft: Color
    val Night: Color
    val Night2: Color
    val NightLine: Color
    val NightInk: Color
    val NightInk2: Color
    val Mint: Color
    val Amber: Color
    val AmberNight: Color
    val AmberNight2: Color
    val Online: Color
    val Safe: Color
    val SafeSoft: Color
    val SafeText: Color
    /**
     * L1, L2 and L3 each pair a base colour with Soft and Text companions; only L2 adds a Line
     * shade, and only L3 adds the Deep shades.
     */
    val L1: Color
    val L1Soft: Color
    val L1Text: Color
    val L2: Color
    val L2Soft: Color
    val L2Text: Color
    val L2Line: Color
    val L3: Color
    val L3Soft: Color
    val L3Text: Color
    val L3Deep: Color
    val L3DeepInk: Color
    val L3DeepInk2: Color
    val Scam: Color
    val ScamSoft: Color
    val SimInk: Color
    val L4: Color
    val WarnText: Color
    val WarnSoft: Color

    init {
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
        L4 = L3DeepInk
        WarnText = L1Text
        WarnSoft = L1Soft
        ColorKt.Color(4292446748L);
    }
}
