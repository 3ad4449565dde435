package ng.mimu.player

import androidx.compose.runtime.Composable
import ng.mimu.player.ui.BrandOverlay

/** Full-screen overlay over the demo clips: the brand badge (demo mode has no screen id for a QR). */
@Composable
fun DemoPlaybackOverlay() {
    BrandOverlay()
}
