package ng.mimu.core.playback.di

import android.content.Context
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.playback.DecisionChain
import ng.mimu.core.playback.DefaultFallbackProvider
import ng.mimu.core.playback.DefaultHintsProvider
import ng.mimu.core.playback.DefaultPlayEligibilityChecker
import ng.mimu.core.playback.DefaultScheduleProvider
import ng.mimu.core.playback.FallbackProvider
import ng.mimu.core.playback.HintsProvider
import ng.mimu.core.playback.PlayEligibilityChecker
import ng.mimu.core.playback.PlayRecorder
import ng.mimu.core.playback.RealServerDecisionProvider
import ng.mimu.core.playback.ScheduleProvider
import ng.mimu.core.playback.ServerDecisionProvider
import ng.mimu.core.playback.audio.AudioPolicy
import ng.mimu.core.playback.fallback.HostPromoRotator
import ng.mimu.core.playback.fallback.HouseAdStore
import ng.mimu.core.playback.recovery.RecoveryGate
import ng.mimu.core.sync.PlaybackPauseStore
import ng.mimu.core.sync.SyncCoordinator
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.config.ConfigStore

/**
 * Kotlin-object DI for the playback services. Each `provide*` builds one
 * service from explicitly-passed dependencies.
 *
 * The [PlayRecorder] requires a non-null
 * [ng.mimu.core.auth.PairingSecretStore.screenId] and throws otherwise.
 */
object PlaybackModule {
    // ---- Decision sources --------------------------------------------------

    fun provideScheduleProvider(
        database: MimuDatabase,
        syncCoordinator: SyncCoordinator,
    ): ScheduleProvider = DefaultScheduleProvider(database, syncCoordinator::triggerSyncDown)

    /**
     * Hints come only from the database. Unlike the schedule provider, which is handed
     * triggerSyncDown, this one gets no sync trigger.
     */
    fun provideHintsProvider(database: MimuDatabase): HintsProvider =
        DefaultHintsProvider(database)

    /**
     * The eligibility checker reads the PlaybackPauseStore, and the decision chain also reads
     * pause state through isPaused. Passing one shared store to both keeps their view of pause
     * consistent.
     */
    fun providePlayEligibilityChecker(
        database: MimuDatabase,
        pauseStore: PlaybackPauseStore,
    ): PlayEligibilityChecker = DefaultPlayEligibilityChecker(database, pauseStore)

    /**
     * The fallback provider, backed by the app's files directory.
     */
    fun provideFallbackProvider(context: Context): FallbackProvider =
        DefaultFallbackProvider(context.filesDir)

    /**
     * This is the only decision source built on ApiClient. It also takes the database, and the
     * decision chain receives it as its server source alongside the local schedule, hints and
     * fallback sources.
     */
    fun provideServerDecisionProvider(
        apiClient: ApiClient,
        database: MimuDatabase,
    ): ServerDecisionProvider = RealServerDecisionProvider(apiClient, database)

    // ---- Host-promo + decision chain ---------------------------------------

    /**
     * The full decision chain, with the host-promo rotator, the house-ad store
     * and the pause check.
     */
    fun provideDecisionChain(
        server: ServerDecisionProvider,
        schedule: ScheduleProvider,
        hints: HintsProvider,
        fallback: FallbackProvider,
        houseAdStore: HouseAdStore,
        hostPromoRotator: HostPromoRotator,
        pauseStore: PlaybackPauseStore,
    ): DecisionChain = DecisionChain(
        serverDecisionProvider = server,
        scheduleProvider = schedule,
        hintsProvider = hints,
        fallbackProvider = fallback,
        hostPromoRotator = hostPromoRotator,
        houseAdStore = houseAdStore,
        pausedSupplier = pauseStore::isPaused,
    )

    // ---- Play history ------------------------------------------------------

    /**
     * The [PlayRecorder]. Requires a non-null paired `screenId` — it throws
     * [IllegalStateException] if called before pairing completes. It waits on the
     * [RecoveryGate] that PowerCutRecovery opens.
     */
    fun providePlayRecorder(
        database: MimuDatabase,
        pairingStore: PairingSecretStore,
        syncCoordinator: SyncCoordinator,
        recoveryGate: RecoveryGate,
    ): PlayRecorder = PlayRecorder(
        database = database,
        screenId = pairingStore.screenId()
            ?: error("PlayRecorder requested before pairing complete (no screenId)"),
        recoveryGate = recoveryGate,
        onSyncUpKick = syncCoordinator::triggerSyncUp,
    )

    // ---- Audio -------------------------------------------------------------

    /**
     * The [AudioPolicy] volume resolver, driven by the [ConfigStore]
     * (projected to the plain [ng.mimu.core.playback.audio.AudioConfig] via [toAudioConfig]).
     */
    fun provideAudioPolicy(configStore: ConfigStore): AudioPolicy =
        AudioPolicy(configProvider = { configStore.currentAudio().toAudioConfig() })
}
