package ng.mimu.player.ui.theme

import androidx.compose.ui.graphics.Color

/** App palette. Used directly by bespoke-styled UI (player chrome,
 *  artwork frames, brand band). */
object MimuadsColors {
    // Surfaces
    val Bg = Color(0xFF0E0D0B)
    /**
     * Raised is a step lighter than Bg and Sunken a step darker.
     */
    val BgRaised = Color(0xFF17150F)
    val BgSunken = Color(0xFF0A0907)

    // Foreground
    val Fg = Color(0xFFF2EFE9)
    val Fg2 = Color(0xFFA89F94)
    val Fg3 = Color(0xFF6B6358)

    // Warm accent (clay)
    val Clay400 = Color(0xFFC8774C)
    /**
     * The Clay scale darkens as the number rises, from 400 to 700.
     */
    val Clay500 = Color(0xFFB55430)
    val Clay600 = Color(0xFF974127)
    val Clay700 = Color(0xFF7A3420)

    // Moss
    val Moss300 = Color(0xFF6EB489)

    // Gold
    val Gold300 = Color(0xFFE0BF50)

    // Danger
    val Danger400 = Color(0xFFD14747)
    val Danger300 = Color(0xFFE38A8A)

    // Borders
    val Border = Color(0xFF26221B)
    val BorderStrong = Color(0xFF332D25)
}
