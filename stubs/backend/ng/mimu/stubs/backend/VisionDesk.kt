// Stand-in for the Mimu backend's vision service (not the real service): keeps the scene
// observations, anomalies and learned patterns each screen sends, and publishes the newest vision
// model bundle that its data folder holds.
package ng.mimu.stubs.backend

import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import ng.mimu.stubs.backend.BackendServer.Companion.error
import ng.mimu.stubs.backend.BackendServer.Companion.ok

/**
 * `POST /v1/screens/observe`, `POST /v1/screens/anomaly`, `POST /v1/screens/patterns`,
 * `GET /v1/screens/models/current` and the bundle it names, `GET /v1/screens/models/files/{name}`.
 * The screen is the one whose secret is the bearer key. Under the data folder:
 * `vision/{screenId}/observations.jsonl` and `anomalies.jsonl` (one line each as sent, with its
 * id), `vision/{screenId}/patterns.json` (the last row sent per day and hour), and the bundles as
 * `models/{version}.zip`: the newest is the current model.
 */
class VisionDesk(private val server: BackendServer) {
    private val modelsDir get() = File(server.dataDir, "models")

    init {
        server.route("POST", "/v1/screens/(observe|anomaly)") { call ->
            val dir = screenDir(call) ?: return@route error(401, "Unknown screen key")
            val id = UUID.randomUUID().toString()
            val kept = JsonObject(call.body() + ("id" to JsonPrimitive(id)))
            File(dir, if (call.path[0] == "observe") OBSERVATIONS else ANOMALIES).appendText("$kept\n")
            ok(buildJsonObject { put("id", id) })
        }
        server.route("POST", "/v1/screens/patterns") { call ->
            val dir = screenDir(call) ?: return@route error(401, "Unknown screen key")
            val sent = call.body().getValue("patterns").jsonArray.map { it.jsonObject }
            val rows = rows(File(dir, PATTERNS)) + sent.associateBy { "${it["dayOfWeek"]}:${it["hourBlock"]}" }
            File(dir, PATTERNS).writeText(JsonObject(rows).toString())
            ok(buildJsonObject { put("synced", sent.size) })
        }
        server.route("GET", "$FILES([^/]+)") { call ->
            val bundle = File(modelsDir, call.path[0]).takeIf { it.isFile } ?: return@route error(404, "No such bundle")
            BackendServer.Reply(200, JsonNull, bundle.readBytes())
        }
        server.route("GET", "/v1/screens/models/current") { call ->
            screenDir(call) ?: return@route error(401, "Unknown screen key")
            val bundle = modelsDir.listFiles { f -> f.extension == "zip" }
                ?.maxWithOrNull(compareBy({ it.lastModified() }, { it.name }))
                ?: return@route error(404, "No vision model published")
            val sha = MessageDigest.getInstance("SHA-256").digest(bundle.readBytes())
            ok(buildJsonObject {
                put("available", true)
                put("versionString", bundle.nameWithoutExtension)
                put("downloadUrl", "${server.url}$FILES${bundle.name}")
                put("fileSizeBytes", bundle.length())
                put("sha256Hash", sha.joinToString("") { "%02x".format(it) })
                put("deployedAt", Instant.ofEpochMilli(bundle.lastModified()).toString())
            })
        }
    }

    fun observations(screenId: String): List<JsonObject> = lines(File(vision(screenId), OBSERVATIONS))

    fun anomalies(screenId: String): List<JsonObject> = lines(File(vision(screenId), ANOMALIES))

    fun patterns(screenId: String): List<JsonObject> = rows(File(vision(screenId), PATTERNS)).values.toList()

    private fun vision(screenId: String) = File(server.dataDir, "vision/$screenId")

    private fun screenDir(call: BackendServer.Call): File? {
        val key = call.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val screenId = File(server.dataDir, "screens").listFiles().orEmpty().map { it.nameWithoutExtension }
            .firstOrNull { !key.isNullOrEmpty() && server.pairing.secretOf(it) == key } ?: return null
        return vision(screenId).apply { mkdirs() }
    }

    private fun lines(file: File) = if (file.exists()) file.readLines().map { Json.parseToJsonElement(it).jsonObject } else emptyList()

    private fun rows(file: File): Map<String, JsonObject> =
        if (file.exists()) Json.parseToJsonElement(file.readText()).jsonObject.mapValues { it.value.jsonObject } else emptyMap()

    private companion object {
        const val FILES = "/v1/screens/models/files/"
        const val OBSERVATIONS = "observations.jsonl"
        const val ANOMALIES = "anomalies.jsonl"
        const val PATTERNS = "patterns.json"
    }
}
