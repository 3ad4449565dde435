/*
 * Wraps a Ktor HTTP client around the backend's screen, play-upload, update-check and vision-model
 * endpoints. Each ApiClient call becomes one GET or POST whose JSON reply is decoded into the
 * matching response model. A single httpClient, configured at construction, supplies the timeouts,
 * retries, JSON codec, optional body logging and the default headers for every request. Every
 * method follows the same shape: log, send, decode, then map failures so callers see HttpException
 * for status errors, IOException for anything else and cancellation unchanged. Three GET lookups
 * turn a 404 into a default response instead of an error.
 */
package ng.mimu.core.sync.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.NullBody
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.typeInfo
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json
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
import timber.log.Timber

/**
 * Of the constructor values, baseUrl prefixes every path by plain string concatenation, apiKey
 * feeds the default Authorization header, and enableLogging decides whether body logging is
 * installed. The methods put their own screenId argument into the paths.
 */
open class KtorApiClient(
    val baseUrl: String,
    open val apiKey: String,
    open val screenId: String,
    val enableLogging: Boolean
) : ApiClient {

    /**
     * Shared by every method, so any setting changed here changes the behaviour of all endpoints
     * at once.
     */
    val httpClient = HttpClient(OkHttp) {
        // With this set, any non-2xx status reaches the methods below as ClientRequestException
        // (4xx) or ServerResponseException (5xx). The catch order in every method depends on this:
        // the two specific catches must stay ahead of the catch-all for Exception, or status
        // errors would be wrapped as IOException. The catch-all rethrows cancellation as it is.
        expectSuccess = true // Throw exceptions for non-2xx responses
        // All limits are in milliseconds: 30 s for a whole request, 15 s to open the connection
        // and 30 s of socket inactivity. A timeout surfaces as an exception, so the retry plugin
        // may try again; if it gives up, the method's catch-all wraps the timeout as IOException.
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 30_000
        }
        // Server errors and thrown failures, timeouts included, are retried up to 3 more times, so
        // a call makes at most 4 attempts, with growing waits between them. A
        // ServerResponseException reaching a method therefore comes from the last attempt.
        install(HttpRequestRetry) {
            retryOnServerErrors(maxRetries = 3)
            retryOnException(maxRetries = 3, retryOnTimeout = true)
            exponentialDelay()
        }
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = false
                isLenient = false
                // ignoreUnknownKeys lets replies carry extra fields without breaking decoding.
                // isLenient = false still rejects malformed JSON; that failure is thrown from
                // body() and reaches the catch-all as IOException. encodeDefaults writes
                // properties left at their default values into request bodies instead of leaving
                // them out.
                ignoreUnknownKeys = true
                encodeDefaults = true
            })
        }
        // Body logging is installed only when enableLogging is true. The client is built once, so
        // this choice lasts for the object's lifetime.
        if (enableLogging) {
            install(Logging) {
                level = LogLevel.BODY
            }
        }

        // Applied to each request made through this client, so even GETs carry the JSON content
        // type. Every call carries the bearer token; for example, an apiKey of abc gives the
        // header value Bearer abc.
        defaultRequest {
            header(HttpHeaders.ContentType, ContentType.Application.Json)
            header(HttpHeaders.Authorization, "Bearer $apiKey")
        }
    }

    override suspend fun getSchedule(
        screenId: String,
        fromEpochMillis: Long,
        toEpochMillis: Long
    ): ScheduleResponse {
        // Neither the order nor the span of the two bounds is checked here; they are sent exactly
        // as given.
        try {
            Timber.d("Fetching schedule: screenId=$screenId, from=$fromEpochMillis, to=$toEpochMillis")
            
            // Convert epoch milliseconds to ISO 8601 strings for the backend
            val fromIso = Instant.ofEpochMilli(fromEpochMillis).toString()
            // Instant.toString prints UTC with only as many fraction digits as needed. For
            // example, 0 becomes 1970-01-01T00:00:00Z and 1500 becomes 1970-01-01T00:00:01.500Z.
            val toIso = Instant.ofEpochMilli(toEpochMillis).toString()
            
            // The two ISO strings travel as the from and to query parameters. The reply is decoded
            // straight into ScheduleResponse.
            return httpClient.get("$baseUrl/v1/screens/$screenId/schedule") {
                parameter("from", fromIso)
                parameter("to", toIso)
            }.body()
        } catch (e: ClientRequestException) {
            // 4xx errors
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            // 5xx errors
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            // CancellationException is an IllegalStateException, so this catch for Exception also
            // receives it. Rethrowing it unchanged keeps coroutine cancellation intact instead of
            // turning it into an IOException. Everything else, such as connection errors,
            // exhausted retries or a reply that fails to decode, is reported as a network error
            // with the original cause attached.
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during getSchedule")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * Posts the request as JSON. A 4xx or 5xx is rethrown as HttpException with the status and
     * response body; anything else but cancellation becomes IOException.
     */
    override suspend fun healthCheck(request: HealthCheckRequest): HealthCheckResponse {
        try {
            Timber.d("Health check for screen: ${request.screenId}")
            // The request object is serialized to JSON by ContentNegotiation, matching the JSON
            // content type set by default above.
            return httpClient.post("$baseUrl/v1/screens/health") {
                setBody(request)
            }.body()
        } catch (e: ClientRequestException) {
            // The message joins the numeric status with Ktor's exception text; for example, a 403
            // gives a message starting with HTTP 403:.
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during healthCheck")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * Same send-and-map pattern as healthCheck, posting to the anomaly endpoint. Only the anomaly
     * type is written to the debug log, not the rest of the request.
     */
    override suspend fun postAnomaly(request: AnomalyRequest): AnomalyResponse {
        try {
            Timber.d("Posting anomaly: ${request.anomalyType}")
            return httpClient.post("$baseUrl/v1/screens/anomaly") {
                setBody(request)
            }.body()
        } catch (e: ClientRequestException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during postAnomaly")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * The opt-in covers the direct writes to body and bodyType in the null branch, which are
     * internal Ktor API. When a request is present, only the public setBody is used.
     */
    @OptIn(InternalAPI::class)
    override suspend fun postObservation(request: ObservationRequest?): ObservationResponse {
        try {
            Timber.d("Posting scene observation")
            return httpClient.post("$baseUrl/v1/screens/observe") {
                if (request == null) {
                    // Send an explicit null body, still typed as ObservationRequest
                    body = NullBody
                    bodyType = typeInfo<ObservationRequest>()
                } else {
                    setBody(request)
                }
            }.body()
        } catch (e: ClientRequestException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during postObservation")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * The whole pattern list goes out in one POST. An empty list is still sent as a normal
     * request, with only its count of 0 logged first.
     */
    override suspend fun syncPatterns(request: PatternSyncRequest): PatternSyncResponse {
        try {
            Timber.d("Syncing ${request.patterns.size} learned patterns")
            return httpClient.post("$baseUrl/v1/screens/patterns") {
                setBody(request)
            }.body()
        } catch (e: ClientRequestException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during syncPatterns")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * All plays in the request go out in a single POST. The logged number is the count of plays,
     * not a size in bytes.
     */
    override suspend fun uploadPlays(request: UploadPlaysRequest): UploadPlaysResponse {
        try {
            Timber.d("Uploading ${request.plays.size} plays")
            return httpClient.post("$baseUrl/v1/plays/upload") {
                setBody(request)
            }.body()
        } catch (e: ClientRequestException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during uploadPlays")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    override suspend fun checkForUpdate(currentVersionCode: Int, channel: String): UpdateCheckResponse {
        try {
            Timber.d("Update check: code=$currentVersionCode channel=$channel")
            // Both values become query parameters. For example, version code 42 on channel stable
            // requests /v1/players/update-check?currentVersionCode=42&channel=stable.
            return httpClient.get("$baseUrl/v1/players/update-check") {
                parameter("currentVersionCode", currentVersionCode)
                parameter("channel", channel)
            }.body()
        } catch (e: ClientRequestException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during checkForUpdate")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * Unlike the host-promotions manifest and screen config lookups, a 404 here gets no special
     * handling and becomes HttpException like any other 4xx.
     */
    override suspend fun getCreativeManifest(screenId: String): CreativeManifestResponse {
        try {
            Timber.d("Fetching creative manifest: screenId=$screenId")
            return httpClient.get("$baseUrl/v1/screens/$screenId/creative-manifest").body()
        } catch (e: ClientRequestException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during getCreativeManifest")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    /**
     * A 404 means no model is published and becomes available = false. Any other 4xx or 5xx
     * still throws HttpException.
     */
    override suspend fun getCurrentVisionModel(): CurrentModelResponse {
        try {
            Timber.d("Checking current vision model")
            return httpClient.get("$baseUrl/v1/screens/models/current").body<CurrentModelResponse>()
        } catch (e: ClientRequestException) {
            // Only an exact 404 is turned into a result. Every other field of CurrentModelResponse
            // takes its constructor default.
            if (e.response.status.value == 404) {
                return CurrentModelResponse(available = false)
            }
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during getCurrentVisionModel")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    override suspend fun getHostFallbackManifest(screenId: String): HostFallbackManifestResponse {
        // The try is used as the return value. The 404 branch leaves early with its own return,
        // and the remaining catch branches always throw.
        return try {
            Timber.d("Fetching host-promotions manifest: screenId=$screenId")
            val response = httpClient.get("$baseUrl/v1/screens/$screenId/host-promotions-manifest")
            response.body<HostFallbackManifestResponse>()
        } catch (e: ClientRequestException) {
            // The 404 check runs before any HttpException is built, so this method never throws
            // HttpException with status 404. Callers instead get whatever the no-argument
            // HostFallbackManifestResponse holds.
            if (e.response.status.value == 404) {
                // No manifest available — fall back to an empty manifest.
                Timber.d("No host-fallback manifest configured (404)")
                return HostFallbackManifestResponse()
            }
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during getHostFallbackManifest")
            throw IOException("Network error: ${e.message}", e)
        }
    }

    override suspend fun getScreenConfig(screenId: String): ScreenConfigResponse {
        return try {
            Timber.d("Fetching screen config: screenId=$screenId")
            val response = httpClient.get("$baseUrl/v1/screens/$screenId/config")
            response.body<ScreenConfigResponse>()
        } catch (e: ClientRequestException) {
            // As with the host-promotions manifest, a 404 yields a default-constructed response.
            // Callers therefore cannot tell a missing config apart from a served config whose
            // values equal those defaults.
            if (e.response.status.value == 404) {
                // Per-screen config not set — use defaults.
                Timber.d("No screen config configured (404), using defaults")
                return ScreenConfigResponse()
            }
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: ServerResponseException) {
            throw HttpException(
                e.response.status.value,
                e.response.body(),
                "HTTP ${e.response.status.value}: ${e.message}"
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "Network error during getScreenConfig")
            throw IOException("Network error: ${e.message}", e)
        }
    }
}
