/*
 * Chooses the launcher screen from three Compose state flags and owns the link to the playback
 * service. paired starts from the secret store and is set when pairing reports Paired.
 * overlayGranted is read again on each resume, and overlaySkipped is set from the permission
 * screen. The first of these checks that fails picks the screen. Once Playback composes, the
 * service is started and bound, and the video surface reaches it through attachSurface, which
 * keeps the surface so a binder that arrives later still gets it. onKeyDown applies the same
 * screen checks before sending remote keys to the diagnostics view model.
 */
package ng.mimu.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.KeyEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.auth.PairingService
import ng.mimu.core.auth.PairingState
import ng.mimu.core.playback.service.PlaybackService
import ng.mimu.player.diagnostics.DiagnosticsHudHost
import ng.mimu.player.diagnostics.DiagnosticsViewModel
import ng.mimu.player.pairing.OverlayPermissionScreen
import ng.mimu.player.pairing.PairingScreen
import ng.mimu.player.ui.BrandOverlay
import ng.mimu.player.ui.QrOfferOverlay
import timber.log.Timber

/**
 * Launcher activity. Unpaired, it runs the pairing flow on [PairingScreen]; where the app may not
 * draw over other apps, it offers [OverlayPermissionScreen]; then it starts and binds
 * [PlaybackService], hands it a full-screen surface, and draws the brand badge, the QR offer and
 * the diagnostics HUD over the video. Remote keys drive the HUD.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var pairingService: PairingService
    @Inject lateinit var secretStore: PairingSecretStore

    private val diagnosticsViewModel: DiagnosticsViewModel by viewModels()

    /**
     * These are Compose snapshot state, so assigning any of the three recomposes the when inside
     * setContent.
     */
    private var paired by mutableStateOf(false)
    private var overlayGranted by mutableStateOf(false)
    private var overlaySkipped by mutableStateOf(false)

    /**
     * The binder and the surface may arrive in either order: the connection passes on a surface it
     * already holds, and attachSurface passes to a binder that is already present.
     */
    private var binder: PlaybackService.LocalBinder? = null
    private var surface: Surface? = null
    /**
     * This is true only if bindService accepted the bind; unbindService is called only while it is
     * set.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as? PlaybackService.LocalBinder
            surface?.let { binder?.attachSurface(it) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // After an unexpected disconnect the surface is still held, and it is passed on again
            // if the service reconnects.
            binder = null
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = attachSurface(holder.surface)
        // The same surface, resized: nothing to hand over again.
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
        override fun surfaceDestroyed(holder: SurfaceHolder) = attachSurface(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window draws edge to edge and hides the system bars; a swipe shows them only
        // briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        paired = secretStore.isPaired()
        if (!paired) startPairing()
        setContent {
            when {
                !paired -> Pairing()
                // For example, when paired but with the overlay neither granted nor skipped, this
                // shows the permission screen. After the user grants it in settings, onResume sets
                // overlayGranted on return and Playback is shown.
                !overlayGranted && !overlaySkipped -> OverlayPermissionScreen(
                    onGrantClicked = ::openOverlaySettings,
                    onSkipClicked = { overlaySkipped = true },
                )
                else -> Playback()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on each return, e.g. from the system's overlay setting.
        overlayGranted = Settings.canDrawOverlays(this)
    }

    override fun onDestroy() {
        // A pairing still pending is dropped with this activity; the next one starts afresh.
        if (!paired) pairingService.cancel()
        super.onDestroy()
    }

    private fun startPairing() {
        lifecycleScope.launch { pairingService.start() }
    }

    @Composable
    private fun Pairing() {
        val state by pairingService.state.collectAsState()
        // The effect is keyed on state, so it runs again for each new value; Paired sets the flag,
        // which moves the screen on to the overlay check.
        LaunchedEffect(state) {
            when (state) {
                is PairingState.Paired -> paired = true
                // The screen promises a new code once the old one expires.
                is PairingState.Expired -> startPairing()
                else -> Unit
            }
        }
        PairingScreen(
            state = state,
            onRetry = ::startPairing,
            onDemo = { startActivity(Intent(this, DemoPlaybackActivity::class.java)) },
        )
    }

    private fun openOverlaySettings() {
        runCatching {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }.onFailure { Timber.w(it, "Overlay permission settings could not be opened") }
    }

    @Composable
    private fun Playback() {
        // Keyed on Unit, so the service is started and bound once each time Playback enters
        // composition, and unbound when it leaves.
        DisposableEffect(Unit) {
            startPlaybackService()
            onDispose { stopPlaybackBinding() }
        }
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            // The callback is added to each new SurfaceView's holder, so surface creation and
            // destruction drive attachSurface.
            AndroidView(
                factory = { context -> SurfaceView(context).apply { holder.addCallback(surfaceCallback) } },
                modifier = Modifier.fillMaxSize(),
            )
            BrandOverlay()
            QrOfferOverlay(screenId = secretStore.screenId())
            DiagnosticsHudHost(diagnosticsViewModel)
        }
    }

    private fun startPlaybackService() {
        secretStore.screenId()?.let(PlayerAnalytics::setScreen)
        val intent = Intent(this, PlaybackService::class.java)
        // The service is both started and bound; its started state does not end when the binding
        // ends.
        ContextCompat.startForegroundService(this, intent)
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private fun stopPlaybackBinding() {
        // The surface is withdrawn while the binder is still held, before unbinding.
        attachSurface(null)
        if (bound) unbindService(connection)
        bound = false
        binder = null
    }

    private fun attachSurface(s: Surface?) {
        surface = s
        binder?.attachSurface(s)
    }

    /**
     * With the HUD hidden, OK counts toward the five presses that open it; with it shown, the keys
     * its hints name run its actions.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys reach the HUD only on the playback screen; on the pairing or permission screen they
        // get the default handling.
        if (!paired || (!overlayGranted && !overlaySkipped)) return super.onKeyDown(keyCode, event)
        val vm = diagnosticsViewModel
        val ok = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        // For example, with the HUD hidden, Enter calls handleOkTap and consumes the key, while
        // any other key falls through.
        if (!vm.hudVisible.value) {
            if (!ok) return super.onKeyDown(keyCode, event)
            vm.handleOkTap()
            return true
        }
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> vm.onForceSync()
            KeyEvent.KEYCODE_DPAD_DOWN -> vm.onClearCache()
            KeyEvent.KEYCODE_DPAD_LEFT -> vm.onRestartService()
            // RIGHT and BACK both close the HUD, so BACK does not leave the activity while the HUD
            // is shown.
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BACK -> vm.dismissHud()
            else -> if (ok) vm.onSendReport() else return super.onKeyDown(keyCode, event)
        }
        return true
    }
}
