// Stand-in for the Mimu backend's sync service (not the real service): serves each paired screen
// the schedule, creative manifest, host promotions and config that its data folder holds, serves
// the media files there, and keeps the plays that screens upload.
package ng.mimu.stubs.backend

import java.io.File
import java.net.URLDecoder
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import ng.mimu.stubs.backend.BackendServer.Call
import ng.mimu.stubs.backend.BackendServer.Companion.error
import ng.mimu.stubs.backend.BackendServer.Companion.ok
import ng.mimu.stubs.backend.BackendServer.Reply

/**
 * `GET /v1/screens/{id}/schedule?from=&to=` (ISO-8601), `/creative-manifest`,
 * `/host-promotions-manifest` and `/config`, `POST /v1/plays/upload`, each with the screen's secret
 * as bearer key; and `GET /files/{name}` (no key, `Range: bytes=N-` honoured).
 *
 * Data folder: `screens/{id}/schedule.json` (a JSON array of schedule items, `scheduledAt` in epoch
 * ms), `screens/{id}/creative-manifest.json`, `screens/{id}/host-promotions.json` and
 * `screens/{id}/config.json` (the response bodies; without the last two the answer is 404), media
 * in `files/`, and the uploaded plays, kept one a line in `screens/{id}/plays.jsonl`.
 */
class SyncDesk(private val server: BackendServer) {

    private val screensDir get() = File(server.dataDir, "screens")

    init {
        server.route("GET", "/v1/screens/([^/]+)/schedule") { call ->
            forScreen(call) { dir ->
                val query = call.exchange.requestURI.rawQuery.orEmpty().split('&').associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
                }
                val window = Instant.parse(query["from"]).toEpochMilli()..Instant.parse(query["to"]).toEpochMilli()
                val plays = read(dir, "schedule.json")?.jsonArray.orEmpty()
                    .filter { it.jsonObject.getValue("scheduledAt").jsonPrimitive.long in window }
                ok(buildJsonObject { put("plays", JsonArray(plays)) })
            }
        }
        server.route("GET", "/v1/screens/([^/]+)/creative-manifest") { call ->
            forScreen(call) { dir ->
                ok(read(dir, "creative-manifest.json") ?: buildJsonObject {
                    put("creatives", JsonArray(emptyList()))
                    put("computedAt", Instant.now().toString())
                })
            }
        }
        server.route("GET", "/v1/screens/([^/]+)/host-promotions-manifest") { call ->
            forScreen(call) { dir -> read(dir, "host-promotions.json")?.let(::ok) ?: error(404, "No host promotions") }
        }
        server.route("GET", "/v1/screens/([^/]+)/config") { call ->
            forScreen(call) { dir -> read(dir, "config.json")?.let(::ok) ?: error(404, "No screen config") }
        }
        server.route("POST", "/v1/plays/upload") { call -> upload(call) }
        server.route("GET", "/files/([^/]+)") { call -> file(call) }
    }

    /** The plays this screen has uploaded, in the order they were accepted. */
    fun uploadedPlays(screenId: String): List<JsonObject> = File(screensDir, "$screenId/plays.jsonl")
        .takeIf { it.exists() }?.readLines().orEmpty().map { Json.parseToJsonElement(it).jsonObject }

    private fun bearer(call: Call) = call.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    private fun forScreen(call: Call, answer: (File) -> Reply): Reply {
        val screenId = call.path[0]
        val secret = server.pairing.secretOf(screenId)
        return if (secret != null && bearer(call) == secret) answer(File(screensDir, screenId))
        else error(401, "The bearer key is not this screen's")
    }

    private fun read(dir: File, name: String): JsonElement? =
        File(dir, name).takeIf { it.exists() }?.let { Json.parseToJsonElement(it.readText()) }

    /** Results in request order: a screen's own new play is kept, a known key is a duplicate. */
    private fun upload(call: Call): Reply {
        val key = bearer(call)
        val screenId = screensDir.listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .map { it.name.removeSuffix(".json") }.firstOrNull { server.pairing.secretOf(it) == key }
            ?: return error(401, "Unknown bearer key")
        return synchronized(this) { answer(screenId, call.body().getValue("plays").jsonArray) }
    }

    private fun answer(screenId: String, plays: JsonArray): Reply {
        val kept = uploadedPlays(screenId).map { it.getValue("idempotencyKey").jsonPrimitive.content }.toMutableSet()
        val log = File(screensDir, "$screenId/plays.jsonl").apply { parentFile.mkdirs() }
        val results = plays.map { element ->
            val play = element.jsonObject
            val idempotencyKey = play.getValue("idempotencyKey").jsonPrimitive.content
            buildJsonObject {
                put("idempotencyKey", idempotencyKey)
                when {
                    play["screenId"]?.jsonPrimitive?.content != screenId -> {
                        put("status", "invalid")
                        put("error", "Play of another screen")
                    }
                    !kept.add(idempotencyKey) -> put("status", "duplicate")
                    else -> {
                        log.appendText("$play\n")
                        put("status", "success")
                        put("revenueKobo", play.getValue("expectedRevenueKobo").jsonPrimitive.long)
                    }
                }
            }
        }
        return ok(buildJsonObject { put("results", JsonArray(results)) })
    }

    private fun file(call: Call): Reply {
        val file = File(File(server.dataDir, "files"), call.path[0])
        if (!file.isFile) return error(404, "No such file")
        val bytes = file.readBytes()
        val from = call.exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')
            ?.toIntOrNull() ?: return Reply(200, JsonNull, bytes)
        if (from >= bytes.size) return error(416, "Range not satisfiable")
        val range = mapOf("Content-Range" to "bytes $from-${bytes.size - 1}/${bytes.size}")
        return Reply(206, JsonNull, bytes.copyOfRange(from, bytes.size), range)
    }
}
