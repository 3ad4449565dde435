/*
 * Renders a full-screen, centred prompt for the overlay permission and hands both choices back to
 * the caller through its two callbacks. The composable keeps no state and never checks or requests
 * the permission itself, so showing it again, and what each button leads to, are up to the caller.
 * The layout is one vertical column: a heading, an explanation, the two buttons, and then a manual
 * fallback in the smallest, dimmest text.
 */
package ng.mimu.player.pairing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ng.mimu.player.ui.theme.MimuadsColors
import ng.mimu.player.ui.theme.plusJakartaSans

/**
 * Optional consent screen for "display over other apps", so the admin's
 * "Boot screen" action can wake the panel from standby.
 *
 * Two buttons:
 *   - Primary → fires [onGrantClicked].
 *   - Secondary → [onSkipClicked]. Lets the user proceed without granting;
 *     playback works either way.
 *
 * Uses the app's brand palette.
 */
@Composable
fun OverlayPermissionScreen(
    onGrantClicked: () -> Unit,
    onSkipClicked: () -> Unit,
) {
    // Modifier order matters here: background is applied before padding, so the colour covers the
    // whole screen including the 48dp margin. If padding came first, the margin would be left
    // uncoloured.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MimuadsColors.bg)
            .padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "One more step (optional)",
            color = MimuadsColors.fg,
            fontSize = 36.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = plusJakartaSans,
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The explicit line breaks fix where the lines split, and TextAlign.Center centres each of
        // them. On a narrow screen, Compose can still wrap a line again inside those breaks.
        Text(
            text = "Allow Mìmúads to display over other apps so the\n" +
                "admin's “Boot screen” action can wake the panel\n" +
                "from standby. Playback works either way.",
            color = MimuadsColors.fg2,
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = plusJakartaSans,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(40.dp))

        // Primary CTA — the caller opens the overlay settings page.
        Button(
            onClick = onGrantClicked,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MimuadsColors.clay500,
                contentColor = MimuadsColors.fg,
            ),
            modifier = Modifier.widthIn(min = 280.dp),
        ) {
            Text(
                text = "Continue and allow on the next screen",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = plusJakartaSans,
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // This button differs from the primary one only in its bgRaised container, so it reads as
        // the lower-emphasis choice. widthIn sets only a 280dp minimum, so a longer label makes a
        // button grow, and the two buttons can end up different widths.
        Button(
            onClick = onSkipClicked,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MimuadsColors.bgRaised,
                contentColor = MimuadsColors.fg,
            ),
            modifier = Modifier.widthIn(min = 280.dp),
        ) {
            Text(
                text = "Not now (boot button will no-op)",
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = plusJakartaSans,
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // This screen cannot tell whether the caller managed to open settings, so this manual
        // route is always shown, not just after a failed attempt.
        Text(
            text = "If the grant button doesn't open settings, exit to the\n" +
                "TV's home, go to Settings → Apps → Mìmúads Player →\n" +
                "Permissions → Display over other apps → Allow.",
            color = MimuadsColors.fg3,
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = plusJakartaSans,
            textAlign = TextAlign.Center,
        )
    }
}
