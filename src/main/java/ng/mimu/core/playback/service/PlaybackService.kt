package ng.mimu.core.playback.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.Surface

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.hardware.power.WakeLockManager
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.CVImpressionTracker
import ng.mimu.core.playback.DecisionChain
import ng.mimu.core.playback.PlayEligibilityChecker
import ng.mimu.core.playback.PlayRecorder
import ng.mimu.core.playback.PlaybackEngine
import ng.mimu.core.playback.display.DisplayState
import ng.mimu.core.playback.display.DisplayWatcher
import ng.mimu.core.playback.fallback.HouseAdStore
import ng.mimu.core.playback.render.AspectRatio
import ng.mimu.core.playback.render.PlaybackPlayerManager
import ng.mimu.core.statemachine.PlayerEvent
import ng.mimu.core.statemachine.PlayerState
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.DownloadManager
import ng.mimu.core.sync.BlockSetSignal
import ng.mimu.core.sync.CurrentPlayInfo
import ng.mimu.core.sync.DiagnosticsEventBus
import ng.mimu.core.sync.HeartbeatScheduler
import ng.mimu.core.sync.HostContentSignal
import ng.mimu.core.sync.SyncCoordinator
import ng.mimu.core.sync.iot.IotControlClient

/**
 * PlaybackService -- foreground service containing PlaybackEngine.
 *
 * Owns:
 *   - PlaybackPlayerManager
 *   - PlaybackEngine
 *   - DisplayWatcher          (display state propagation)
 *   - DownloadManager
 *   - SyncCoordinator         (worker scheduling)
 *   - NetworkCallback         (connectivity monitoring)
 *
 * A client binds to this service to attach its Surface via
 * [LocalBinder.attachSurface].
 */
@AndroidEntryPoint
class PlaybackService : Hilt_PlaybackService() {

    @Inject lateinit var playerManager: PlaybackPlayerManager
    @Inject lateinit var displayWatcher: DisplayWatcher
    @Inject lateinit var wakeLockManager: WakeLockManager
    @Inject lateinit var downloadManager: DownloadManager
    @Inject lateinit var syncCoordinator: SyncCoordinator
    @Inject lateinit var stateMachine: StateMachine
    @Inject lateinit var logger: StructuredLogger
    @Inject lateinit var heartbeatScheduler: HeartbeatScheduler
    @Inject lateinit var iotControlClient: IotControlClient
    @Inject lateinit var diagnosticsEventBus: DiagnosticsEventBus
    @Inject lateinit var pairingSecretStore: PairingSecretStore
    @Inject lateinit var decisionChain: DecisionChain
    /** Lazy: the recorder needs the paired screen id, so it is built only with the engine. */
    @Inject lateinit var playRecorder: dagger.Lazy<PlayRecorder>
    @Inject lateinit var cvTracker: CVImpressionTracker
    @Inject lateinit var playEligibilityChecker: PlayEligibilityChecker

    @Inject lateinit var houseAdStore: HouseAdStore
    /** Emits when the block set changes; the engine re-evaluates its current play. */
    @Inject lateinit var blockSetSignal: BlockSetSignal
    /** Emits when the host content changes. */
    @Inject lateinit var hostContentSignal: HostContentSignal

    /** Live engine instance. */
    private var engine: PlaybackEngine? = null
    /** Guards against starting the engine twice. */
    @Volatile private var engineStarted: Boolean = false

    /** Scope for all service-owned coroutines. */
    private val scope = CoroutineScope(SupervisorJob())

    /**
     * These jobs are kept so onDestroy can cancel them.
     */
    private var displayPropagationJob: Job? = null
    private var displayWatchJob: Job? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /** Timestamp when network went down; used to compute the outage duration on restore. */
    @Volatile private var networkOfflineSinceMs: Long = 0L

    /**
     * Display-state observers, invoked once per display state change with the
     * "is connected" flag.
     */
    private val displayObservers = ArrayList<(Boolean) -> Unit>()

    /* ---------- Lifecycle ---------- */

    /**
     * Public binder -- a bound client obtains this so it can attach its
     * render [android.view.Surface] to the shared [PlaybackPlayerManager].
     */
    inner class LocalBinder : Binder() {
        /**
         * Attaches [surface] to the player. Pass null to detach. Triggers
         * engine-start on the first valid surface; after that the engine
         * keeps running across surface attach/detach pairs.
         */
        fun attachSurface(surface: Surface?) {
            playerManager.attachSurface(surface)
            // Any null or invalid surface clears the flag, but a running engine is never stopped
            // here. The flag only gates the first start.
            surfaceAttached = surface != null && surface.isValid
            // Defer engine start until both the engine has been constructed
            // AND a surface is available.
            if (surfaceAttached) startEngineIfReady()
        }
    }

    private val binder = LocalBinder()

    /** True once a valid Surface has been attached via the binder. */
    @Volatile private var surfaceAttached = false

    override fun onCreate() {
        // Hilt injects the @Inject fields in super.onCreate(), so none of them can be used before
        // this call.
        super.onCreate()
        // The service is promoted to the foreground before any other work, because a service
        // started with startForegroundService must call startForeground promptly.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            buildNotification(),
            foregroundServiceType()
        )
        playerManager.start()
        downloadManager.start()
        displayWatchJob = displayWatcher.start(scope)

        heartbeatScheduler.start(scope)

        // Errors are logged + swallowed so a failing IoT client never
        // prevents playback from starting.
        runCatching { iotControlClient.start() }
            .onFailure { logger.warn("playback.service.iot_start_failed", error = it) }

        // Bridge display state into the registered observers.
        displayPropagationJob = scope.launch {
            // Deduplication applies to the DisplayState, not to the boolean. Two different
            // non-Connected states in a row each deliver false to the observers.
            displayWatcher.state
                .distinctUntilChanged()
                .collect { state ->
                    val connected = state is DisplayState.Connected
                    logger.info(
                        "playback.service.display_state",
                        mapOf("connected" to connected)
                    )
                    // The list is copied under the lock and the observers run outside it. An
                    // observer added or cleared meanwhile then cannot break the loop, and the lock
                    // is never held during callbacks.
                    val observers = synchronized(displayObservers) {
                        displayObservers.toList()
                    }
                    for (observer in observers) {
                        // A throwing observer is logged and skipped, so the other observers still
                        // run and the collector stays alive.
                        runCatching { observer(connected) }
                            .onFailure {
                                logger.warn("playback.service.display_observer_threw", error = it)
                            }
                    }
                }
        }

        // Register connectivity callback so we detect network loss and restore.
        startNetworkMonitoring()

        logger.info("playback.service.started")

        // Construct the engine. Its start() is deferred until a valid
        // Surface is attached via LocalBinder.attachSurface.
        startPlaybackEngine()
    }

    /**
     * Constructs [PlaybackEngine]:
     *   1. Load house ads for the screen's aspect ratio.
     *   2. Resolve pairing screenId; bail if unpaired.
     *   3. Construct engine, hook display propagation and signal collectors.
     *   4. Start the engine if a surface is already attached.
     */
    private fun startPlaybackEngine() {
        // A failure while loading house ads is logged and does not stop the engine from being
        // built.
        runCatching {
            val metrics = resources.displayMetrics
            val widthPx = metrics.widthPixels
            val heightPx = metrics.heightPixels
            // A zero or negative size leaves currentScreenAspect null, and no house ads are
            // loaded.
            if (widthPx > 0 && heightPx > 0) {
                val aspect = AspectRatio(widthPx, heightPx)
                currentScreenAspect = aspect
                houseAdStore.loadFromAssets(aspect)
            } else {
                logger.warn(
                    "playback.service.aspect_unknown",
                    mapOf("width" to widthPx, "height" to heightPx)
                )
            }
        }.onFailure { logger.warn("playback.service.house_ad_load_threw", error = it) }

        // Reload house ads for the current aspect when host content changes.
        scope.launch {
            hostContentSignal.changedAt
                .drop(1)
                .collect {
                    // If the display metrics reported a non-positive size, no aspect was ever
                    // stored and reloads are skipped.
                    val aspect = currentScreenAspect ?: return@collect
                    runCatching { houseAdStore.loadFromAssets(aspect) }
                        .onFailure {
                            logger.warn("playback.service.host_reload_threw", error = it)
                        }
                }
        }

        // When unpaired, no engine is built, so startEngineIfReady never starts playback or calls
        // kickSync. The house-ad reload collector above still runs.
        val screenId = pairingSecretStore.screenId()
        if (screenId == null) {
            logger.warn("playback.engine.skipped", mapOf("reason" to "unpaired"))
            return
        }
        val instance = PlaybackEngine(
            screenId = screenId,
            decisionChain = decisionChain,
            playRecorder = playRecorder.get(),
            cvImpressionTracker = cvTracker,
            stateMachine = stateMachine,
            playerManager = playerManager,
            wakeLockManager = wakeLockManager,
            scope = scope,
            playEligibilityChecker = playEligibilityChecker
        )
        // Wire display state -> engine via a plain observer.
        synchronized(displayObservers) {
            // The observer holds this engine instance. It fires on the next display state change,
            // not for the state that is current now.
            displayObservers +=
                { isDisplayConnected -> instance.setDisplayConnected(isDisplayConnected) }
        }
        engine = instance

        // Re-evaluate the current play when the block set changes.
        scope.launch {
            blockSetSignal.changedAt
                .drop(1)
                .collect {
                    runCatching { instance.reevaluateCurrentPlay() }
                        .onFailure {
                            logger.warn("playback.service.block_reeval_threw", error = it)
                        }
                }
        }

        // Re-evaluate the current play when the host content changes.
        scope.launch {
            hostContentSignal.changedAt
                .drop(1)
                .collect {
                    runCatching { instance.reevaluateCurrentPlay() }
                        .onFailure { logger.warn("playback.service.host_reeval_threw", error = it) }
                }
        }

        // Publish the current play to the DiagnosticsEventBus.
        scope.launch {
            instance.currentPlay.collect { play ->
                val info = play?.let {
                    CurrentPlayInfo(
                        source = it.source.name,
                        creativeId = it.creative.id,
                        format = it.creative.format.name
                    )
                }
                diagnosticsEventBus.updateCurrentPlay(info)
            }
        }
        logger.info("playback.engine.constructed", mapOf("screenId" to screenId))
        // This starts the engine only if a surface is already attached. Otherwise the first valid
        // attachSurface call starts it.
        startEngineIfReady()
    }

    /**
     * Starts the engine and kicks one sync round. Idempotent: only the
     * first call with a constructed engine and an attached surface
     * actually starts it.
     */
    @Synchronized
    private fun startEngineIfReady() {
        // Both the binder thread and onCreate can reach this method, and @Synchronized makes the
        // check-then-start happen as one step. The flag is set only after start() returns, so if
        // start() throws, a later call tries again.
        if (engineStarted) return
        val instance = engine ?: return
        if (!surfaceAttached) return
        instance.start()
        engineStarted = true
        logger.info("playback.engine.started")
        kickSync()
    }

    /**
     * Fires [StateMachine.process] with [PlayerEvent.BootComplete], then
     * calls [SyncCoordinator.scheduleSyncWorkers] and, in the SYNCED or
     * DEGRADED state, triggers the sync workers once.
     */
    private fun kickSync() {
        scope.launch {
            runCatching {
                // The boot event is processed before the state is read, so scheduling uses the
                // post-boot state. If processing throws, scheduling still runs with whatever state
                // is current.
                stateMachine.process(
                    PlayerEvent.BootComplete(
                        cacheIntact = true,
                        hasNetwork = true,
                        hasSchedule = false
                    )
                )
            }.onFailure { logger.warn("playback.sync.boot_event_threw", error = it) }
            val state = stateMachine.currentState()
            runCatching {
                syncCoordinator.scheduleSyncWorkers(state)
                // The workers are triggered once only in SYNCED or DEGRADED. In other states they
                // are only scheduled.
                if (state == PlayerState.SYNCED || state == PlayerState.DEGRADED) {
                    syncCoordinator.triggerSyncDown()
                    syncCoordinator.triggerHostFallback()
                    syncCoordinator.triggerScreenConfig()
                    syncCoordinator.triggerSyncUp()
                    syncCoordinator.triggerManifestSync()
                }
            }.onFailure { logger.warn("playback.sync.kick_threw", error = it) }
            logger.info("playback.sync.kicked", mapOf("state" to state.name))
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // The engine is stopped before the player is released. Each step is wrapped, so one
        // failure does not skip the remaining teardown.
        runCatching { engine?.stop() }
        engine = null
        runCatching { downloadManager.stop() }
        runCatching { heartbeatScheduler.stop() }
        runCatching { iotControlClient.stop() }
        runCatching { stopNetworkMonitoring() }
        runCatching { displayPropagationJob?.cancel() }
        runCatching { displayWatchJob?.cancel() }
        // Ends the signal and current-play collectors with every other coroutine of this service.
        runCatching { scope.cancel() }
        runCatching { playerManager.release() }
        // Clearing the observers drops the reference to the stopped engine.
        synchronized(displayObservers) { displayObservers.clear() }
        logger.info("playback.service.destroyed")
        super.onDestroy()
    }

    /* ---------- Network monitoring ---------- */

    private fun startNetworkMonitoring() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            /** The networks with internet that are up; callbacks arrive on one thread. */
            private val upNetworks = mutableSetOf<Network>()

            override fun onAvailable(network: Network) {
                upNetworks += network
                // The duration is 0 when no loss was recorded. For example, lost at 10_000 ms and
                // restored at 70_000 ms gives 60_000.
                val downDurationMs = if (networkOfflineSinceMs > 0L) {
                    System.currentTimeMillis() - networkOfflineSinceMs
                } else {
                    0L
                }
                // The timestamp is reset so that a second onAvailable without an onLost in between
                // reports 0.
                networkOfflineSinceMs = 0L
                logger.info(
                    "playback.network.restored",
                    mapOf("down_duration_ms" to downDurationMs)
                )
                // Notify the state machine with the outage duration, then
                // reschedule and trigger the sync workers.
                scope.launch {
                    runCatching {
                        stateMachine.process(
                            PlayerEvent.NetworkRestored(
                                downDurationMs = downDurationMs,
                                dayVec = 1.0
                            )
                        )
                    }
                    // The state is read after NetworkRestored is processed, so scheduling uses the
                    // updated state.
                    val currentState = stateMachine.currentState()
                    // Each sync step is wrapped separately, so one failing step does not skip the
                    // rest.
                    runCatching { syncCoordinator.scheduleSyncWorkers(currentState) }
                    runCatching { syncCoordinator.triggerSyncUp() }
                    runCatching { syncCoordinator.triggerSyncDown() }
                    runCatching { syncCoordinator.triggerManifestSync() }
                }
            }

            override fun onLost(network: Network) {
                upNetworks -= network
                // The player stays online while another network is still up.
                if (upNetworks.isNotEmpty()) return
                // Only the first loss is stamped, so repeated onLost calls keep the earliest time
                // and the duration covers the whole outage.
                if (networkOfflineSinceMs == 0L) {
                    networkOfflineSinceMs = System.currentTimeMillis()
                }
                logger.info("playback.network.lost")
                // Notify the state machine and cancel network-dependent workers.
                scope.launch {
                    runCatching { stateMachine.process(PlayerEvent.NetworkLost("connectivity_lost")) }
                    runCatching { syncCoordinator.cancelSyncWorkers() }
                }
            }
        }
        runCatching {
            // If registration fails, the field stays set. stopNetworkMonitoring still tries to
            // unregister, and that call is also wrapped.
            cm.registerNetworkCallback(request, networkCallback!!)
            logger.info("playback.network.monitoring_started")
        }.onFailure { logger.warn("playback.network.monitoring_failed", error = it) }
    }

    private fun stopNetworkMonitoring() {
        val cb = networkCallback ?: return
        // The field is cleared before unregistering, so a second call returns early.
        networkCallback = null
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        runCatching { cm.unregisterNetworkCallback(cb) }
    }

    /* ---------- Helpers ---------- */

    private fun foregroundServiceType(): Int {
        // On Android 10+ use the type declared in the manifest; fall back to media playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return runCatching {
                val info = packageManager.getServiceInfo(
                    ComponentName(this, PlaybackService::class.java),
                    0
                )
                // The type declared in the manifest is used. If the lookup throws, getOrDefault
                // falls back to media playback.
                info.foregroundServiceType
            }.getOrDefault(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        }
        // Below Android 10 the type argument is not used by ServiceCompat.startForeground.
        return ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
    }

    private fun buildNotification(): Notification {
        val channelId = ensureNotificationChannel()
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("Mimuads Player")
            .setContentText("Playback active")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    private fun ensureNotificationChannel(): String {
        // Notification channels exist only on Android 8+. Below that, the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Playback",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Continuous ad playback"
                setShowBadge(false)
            }
            // Creating a channel with an existing id keeps the user's settings for that channel.
            // Only its name and description are updated.
            mgr.createNotificationChannel(channel)
        }
        return CHANNEL_ID
    }

    companion object {
        const val CHANNEL_ID = "ng.mimu.player.playback"
        /**
         * startForeground requires a non-zero notification id.
         */
        const val NOTIFICATION_ID = 1001
    }

    /**
     * Screen window aspect, computed at engine boot from
     * [android.content.res.DisplayMetrics]. Null until the display metrics
     * report a positive size.
     */
    @Volatile private var currentScreenAspect: AspectRatio? = null
}
