/*
 * Plays the bundled clips in an endless, muted, full-screen loop with a Compose overlay drawn on
 * top. onCreate builds the ExoPlayer and gives it to a PlayerView. That view sits under a
 * ComposeView inside a black FrameLayout. The nullable player field is shared with the lifecycle
 * callbacks, which drive playback through safe calls.
 */
package ng.mimu.player

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import timber.log.Timber

/**
 * DEMO PLAYBACK ACTIVITY — bundled-asset only, zero network.
 *
 * Plays the two bundled MIMU clips
 * (`asset:///fallback-content/mimu_m_clay.mp4`, `.../mimu_m_dark.mp4`)
 * looping forever and muted over a full-screen black surface, with a
 * Compose overlay on top.
 */
@SuppressLint("CustomSplashScreen")
class DemoPlaybackActivity : ComponentActivity() {

    /**
     * Nullable so that, once onDestroy has released and cleared it, the safe calls in onStart and
     * onStop do nothing.
     */
    var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Full immersive, screen kept on.
        configureFullscreen()

        // Paused in onStop(), resumed in onStart(), released in onDestroy().
        val exo = ExoPlayer.Builder(this).build().apply {
            setMediaItems(DEMO_ASSETS.map { MediaItem.fromUri(it) })
            // Loops the whole playlist, so after the second clip ends playback wraps back to the
            // first.
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f                   // Muted — no audio focus needed.
            // With playWhenReady set, prepare() starts playback as soon as media is ready, without
            // a separate play() call.
            playWhenReady = true
            prepare()
        }
        player = exo

        val playerView = PlayerView(this).apply {
            useController = false         // Kiosk — no on-screen playback UI.
            player = exo
        }

        val overlay = ComposeView(this).apply {
            // The composition is disposed when the view tree's lifecycle, here the activity's, is
            // destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { DemoPlaybackOverlay() }
        }

        val root = FrameLayout(this).apply {
            setBackgroundColor(android.graphics.Color.BLACK)
            addView(playerView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            ))
            // Added after playerView, so the overlay is drawn above the video.
            addView(overlay, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
        setContentView(root)
        Timber.i("Demo playback started (${DEMO_ASSETS.size} bundled clips, looping)")
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onStart() {
        super.onStart()
        player?.play()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }

    fun configureFullscreen() {
        // Lets the layout extend under the system bar areas, so the video can cover the full
        // screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            // A swipe shows the hidden bars only briefly, after which they hide again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    companion object {
        /** Both bundled MIMU assets played by this activity. */
        val DEMO_ASSETS = listOf(
            "asset:///fallback-content/mimu_m_clay.mp4",
            "asset:///fallback-content/mimu_m_dark.mp4",
        )
    }
}
