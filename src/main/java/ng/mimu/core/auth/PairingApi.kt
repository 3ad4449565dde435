/*
 * Sends the two pairing calls over one Ktor OkHttp client that each instance builds once. init
 * posts a PairingInitRequest as JSON and decodes a PairingInitResponse, and poll decodes a
 * PairingPollResponse for a pairing id. runCatching turns anything thrown (HTTP error statuses,
 * timeouts, decoding errors) into a Result.
 */
package ng.mimu.core.auth

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Unauthenticated pairing endpoints: `POST /v1/screens/pair/init` and
 * `GET /v1/screens/pair/{pairingId}/poll`. Failures come back as [Result.failure];
 * [PairingService] decides whether to retry.
 */
class PairingApi(
    private val baseUrl: String,
    enableLogging: Boolean,
) {
    private val httpClient = HttpClient(OkHttp) {
        // Makes a non-2xx status throw, so it comes back as a failure rather than as an error body
        // decoded into the model.
        expectSuccess = true
        install(HttpTimeout) {
            requestTimeoutMillis = 15_000
            connectTimeoutMillis = 10_000
        }
        install(ContentNegotiation) {
            // Response fields the models lack are skipped, and request properties with default
            // values are still written.
            json(Json { ignoreUnknownKeys = true; encodeDefaults = true })
        }
        if (enableLogging) {
            install(Logging) { level = LogLevel.BODY }
        }
    }

    suspend fun init(request: PairingInitRequest): Result<PairingInitResponse> = runCatching {
        httpClient.post("$baseUrl/v1/screens/pair/init") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()
    }

    suspend fun poll(pairingId: String): Result<PairingPollResponse> = runCatching {
        httpClient.get("$baseUrl/v1/screens/pair/$pairingId/poll").body()
    }
}
