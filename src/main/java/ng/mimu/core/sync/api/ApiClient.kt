/*
 * Declares the backend calls the sync layer makes, one suspend function per endpoint, each taking
 * identifiers or a request model and returning a typed response model. Every method except
 * getSchedule is annotated @Throws with IOException and HttpException, so callers must handle
 * transport failures and HTTP error statuses as exceptions, and Java callers see them as checked.
 * The interface holds no state.
 */
package ng.mimu.core.sync.api

import java.io.IOException
import ng.mimu.core.sync.api.models.AnomalyRequest
import ng.mimu.core.sync.api.models.AnomalyResponse
import ng.mimu.core.sync.api.models.CreativeManifestResponse
import ng.mimu.core.sync.api.models.CurrentModelResponse
import ng.mimu.core.sync.api.models.HealthCheckRequest
import ng.mimu.core.sync.api.models.HealthCheckResponse
import ng.mimu.core.sync.api.models.HostFallbackManifestResponse
import ng.mimu.core.sync.api.models.ObservationRequest
import ng.mimu.core.sync.api.models.ObservationResponse
import ng.mimu.core.sync.api.models.PatternSyncRequest
import ng.mimu.core.sync.api.models.PatternSyncResponse
import ng.mimu.core.sync.api.models.ScheduleResponse
import ng.mimu.core.sync.api.models.ScreenConfigResponse
import ng.mimu.core.sync.api.models.UpdateCheckResponse
import ng.mimu.core.sync.api.models.UploadPlaysRequest
import ng.mimu.core.sync.api.models.UploadPlaysResponse

/** Backend API used by the sync layer. */
interface ApiClient {

    @Throws(IOException::class, HttpException::class)
    suspend fun healthCheck(request: HealthCheckRequest): HealthCheckResponse

    suspend fun getSchedule(screenId: String, from: Long, to: Long): ScheduleResponse

    @Throws(IOException::class, HttpException::class)
    suspend fun uploadPlays(request: UploadPlaysRequest): UploadPlaysResponse

    /**
     * request is the only nullable request parameter here, so callers may invoke it without an
     * observation body.
     */
    @Throws(IOException::class, HttpException::class)
    suspend fun postObservation(request: ObservationRequest?): ObservationResponse

    @Throws(IOException::class, HttpException::class)
    suspend fun postAnomaly(request: AnomalyRequest): AnomalyResponse

    /**
     * Takes the caller's current version code and a channel string as plain parameters rather than
     * a request model.
     */
    @Throws(IOException::class, HttpException::class)
    suspend fun checkForUpdate(currentVersionCode: Int, channel: String): UpdateCheckResponse

    @Throws(IOException::class, HttpException::class)
    suspend fun getCreativeManifest(screenId: String): CreativeManifestResponse

    @Throws(IOException::class, HttpException::class)
    suspend fun getScreenConfig(screenId: String): ScreenConfigResponse

    @Throws(IOException::class, HttpException::class)
    suspend fun syncPatterns(request: PatternSyncRequest): PatternSyncResponse

    /**
     * The only call with no parameters, so its request is not tied to a screen or a body.
     */
    @Throws(IOException::class, HttpException::class)
    suspend fun getCurrentVisionModel(): CurrentModelResponse

    /** Fetches the screen's host-promotions manifest (the host-fallback playlist). */
    @Throws(IOException::class, HttpException::class)
    suspend fun getHostFallbackManifest(screenId: String): HostFallbackManifestResponse
}
