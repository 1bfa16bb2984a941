/*
 * Holds the app's colours as static constants. Each one is built once, when the class initialises,
 * from a 32-bit ARGB literal passed to Compose's Color factory and stored in its packed long form.
 * The names fall into families: Bg, Raised and Sunken; the Ink tiers with Line, LineStrong and
 * Dash; the Brand shades; the Night shades; Mint, Amber and Online; Safe and Scam with their Soft
 * forms; and L1 to L3 with their companions. Composables read these fields directly, as
 * AlertScreens does with Ink and NightInk.
 * L4 and the Warn pair reuse L3DeepInk and the L1 pair.
 */
package vn.talrilio.app.ui.theme

import androidx.compose.ui.graphics.Color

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
        Bg = Color(4294112756L)
        Raised = Color(4294967295L)
        Sunken = Color(4293389546L)
        Ink = Color(4279048990L)
        Ink2 = Color(4281616202L)
        Ink3 = Color(4284116078L)
        Line = Color(4292535007L)
        LineStrong = Color(4291022282L)
        Dash = Color(4290759623L)
        Brand = Color(4278875236L)
        BrandDeep = Color(4278603589L)
        BrandSoft = Color(4292670188L)
        Night = Color(4278852127L)
        Night2 = Color(4279248428L)
        NightLine = Color(4280236608L)
        NightInk = Color(4293588210L)
        NightInk2 = Color(4289315005L)
        Mint = Color(4284409552L)
        Amber = Color(4294948167L)
        AmberNight = Color(4281211403L)
        AmberNight2 = Color(4282197008L)
        Online = Color(4282244247L)
        Safe = Color(4279533658L)
        SafeSoft = Color(4292735720L)
        SafeText = Color(4279135048L)
        L1 = Color(4286930944L)
        L1Soft = Color(4294635464L)
        L1Text = Color(4285222144L)
        L2 = Color(4289547275L)
        L2Soft = Color(4294763987L)
        L2Text = Color(4287249416L)
        L2Line = Color(4293969572L)
        L3 = Color(4289732397L)
        L3Soft = Color(4294499550L)
        L3Text = Color(4287501858L)
        L3Deep = Color(4281011988L)
        L3DeepInk = Color(4294701040L)
        L3DeepInk2 = Color(4292458427L)
        Scam = Color(4289076009L)
        ScamSoft = Color(4294567912L)
        SimInk = Color(4289026048L)
        L4 = L3DeepInk
        WarnText = L1Text
        WarnSoft = L1Soft
    }
}
