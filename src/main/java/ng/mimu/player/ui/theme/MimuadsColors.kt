package ng.mimu.player.ui.theme

import androidx.compose.ui.graphics.Color

/** App palette. Used directly by bespoke-styled UI (player chrome,
 *  artwork frames, brand band). */
object MimuadsColors {
    // Surfaces
    val bg = Color(0xFF0E0D0B)
    /**
     * Raised is a step lighter than Bg and Sunken a step darker.
     */
    val bgRaised = Color(0xFF17150F)
    val bgSunken = Color(0xFF0A0907)

    // Foreground
    val fg = Color(0xFFF2EFE9)
    val fg2 = Color(0xFFA89F94)
    val fg3 = Color(0xFF6B6358)

    // Warm accent (clay)
    val clay400 = Color(0xFFC8774C)
    /**
     * The Clay scale darkens as the number rises, from 400 to 700.
     */
    val clay500 = Color(0xFFB55430)
    val clay600 = Color(0xFF974127)
    val clay700 = Color(0xFF7A3420)

    // Moss
    val moss300 = Color(0xFF6EB489)

    // Gold
    val gold300 = Color(0xFFE0BF50)

    // Danger
    val danger400 = Color(0xFFD14747)
    val danger300 = Color(0xFFE38A8A)

    // Borders
    val border = Color(0xFF26221B)
    val borderStrong = Color(0xFF332D25)
}
