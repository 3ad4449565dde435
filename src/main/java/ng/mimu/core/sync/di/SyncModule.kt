package ng.mimu.core.sync.di

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import ng.mimu.core.auth.PairingSecretStore
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.statemachine.StateMachine
import ng.mimu.core.storage.CreativeDownloader
import ng.mimu.core.storage.CreativeStorage
import ng.mimu.core.storage.DownloadManager
import ng.mimu.core.storage.LRUEvictionPolicy
import ng.mimu.core.sync.SyncCoordinator
import ng.mimu.core.sync.SyncLogger
import ng.mimu.core.sync.api.ApiClient
import ng.mimu.core.sync.api.KtorApiClient

/**
 * Manual-wiring factory for the database, state machine, storage and sync-log singletons that the
 * generated `SyncModule_Provide*Factory` classes hand to the component.
 */
object SyncModule {

    /** The app-wide database singleton, `mimu_player.db`. */
    fun provideMimuDatabase(context: Context): MimuDatabase = MimuDatabase.getInstance(context)

    fun provideStateMachine(): StateMachine = StateMachine()

    fun provideCreativeDownloader(database: MimuDatabase, logger: StructuredLogger): CreativeDownloader =
        CreativeDownloader(database, logger)

    /** Downloads land in the creatives directory that the sync workers also use. */
    fun provideDownloadManager(
        database: MimuDatabase,
        downloader: CreativeDownloader,
        stateMachine: StateMachine,
        scope: CoroutineScope,
        context: Context
    ): DownloadManager =
        DownloadManager(database, downloader, stateMachine, scope, CreativeStorage.creativesDir(context))

    fun provideLruEvictionPolicy(database: MimuDatabase, context: Context): LRUEvictionPolicy =
        LRUEvictionPolicy(database, CreativeStorage.creativesDir(context))

    /** Lives as long as the process; one failed child job does not cancel the others. */
    fun provideApplicationScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun provideSyncLogger(database: MimuDatabase, stateMachine: StateMachine): SyncLogger =
        SyncLogger(database, stateMachine)

    /**
     * One client for the process, which may be built before the screen pairs: the bearer key and
     * screen id are read from the pairing store on each request, so a pairing made later is used.
     */
    fun provideApiClient(store: PairingSecretStore, baseUrl: String): ApiClient =
        object : KtorApiClient(baseUrl, apiKey = "", screenId = "", enableLogging = false) {
            override val apiKey: String get() = store.secret().orEmpty()
            override val screenId: String get() = store.screenId().orEmpty()
        }

    fun provideSyncCoordinator(context: Context, selfUpdateEnabled: Boolean): SyncCoordinator =
        SyncCoordinator(context, selfUpdateEnabled)
}
