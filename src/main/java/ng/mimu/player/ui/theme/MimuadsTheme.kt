/*
 * Builds two Compose font families from single variable font files: each declared weight reuses
 * the same resource and pins its weight axis through wght, so a request for FontWeight.SemiBold
 * renders the file at axis value 600.
 */
package ng.mimu.player.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import ng.mimu.player.R

// Brand fonts (variable ttf in res/font/). Body = Plus Jakarta Sans,
// mono = JetBrains Mono.
fun wght(value: Int) = FontVariation.Settings(FontVariation.weight(value))

val plusJakartaSans = FontFamily(
    Font(R.font.plus_jakarta_sans, FontWeight.Normal, variationSettings = wght(400)),
    Font(R.font.plus_jakarta_sans, FontWeight.Medium, variationSettings = wght(500)),
    Font(R.font.plus_jakarta_sans, FontWeight.SemiBold, variationSettings = wght(600)),
    Font(R.font.plus_jakarta_sans, FontWeight.Bold, variationSettings = wght(700)),
)

/**
 * Medium is not declared here, so Compose's weight matching resolves a Medium request to one of
 * the three listed weights.
 */
val jetBrainsMono = FontFamily(
    Font(R.font.jetbrains_mono, FontWeight.Normal, variationSettings = wght(400)),
    Font(R.font.jetbrains_mono, FontWeight.SemiBold, variationSettings = wght(600)),
    Font(R.font.jetbrains_mono, FontWeight.Bold, variationSettings = wght(700)),
)
