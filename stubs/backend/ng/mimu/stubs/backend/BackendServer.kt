// Stand-in for the Mimu backend, which can't be had here: a small HTTP server of this project's
// own (JDK HttpServer, kotlinx JSON) on 127.0.0.1 that serves the calls the player makes. It keeps
// its state in memory and in its data folder; nothing is canned. Not the real service.
package ng.mimu.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Settings (Java system properties, read here as defaults): `mimu.backend.port` (0 = a free
 * port), `mimu.backend.data` (data folder), `mimu.backend.pairingTtlSeconds` (240),
 * `mimu.backend.autoConfirmSeconds` (unset = pairings wait for the admin call),
 * `mimu.mqtt.endpoint` (host:port handed to paired screens, 127.0.0.1:8883).
 */
class BackendServer(
    val dataDir: File = File(System.getProperty("mimu.backend.data", "target/backend-data")),
    private val requestedPort: Int = Integer.getInteger("mimu.backend.port", 0),
    pairingTtlSeconds: Long = System.getProperty("mimu.backend.pairingTtlSeconds", "240").toLong(),
    autoConfirmSeconds: Long? = System.getProperty("mimu.backend.autoConfirmSeconds")?.toLong(),
    mqttEndpoint: String = System.getProperty("mimu.mqtt.endpoint", "127.0.0.1:8883"),
) {
    class Call(val exchange: HttpExchange, val path: List<String>) {
        fun body(): JsonObject = Json.parseToJsonElement(
            exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" },
        ).jsonObject
    }

    /** A JSON [body], or raw [bytes] (a served file) sent with [headers]. */
    class Reply(
        val status: Int,
        val body: JsonElement,
        val bytes: ByteArray? = null,
        val headers: Map<String, String> = emptyMap(),
    )

    private class Route(val method: String, val pattern: Regex, val handle: (Call) -> Reply)

    private val routes = mutableListOf<Route>()
    private lateinit var http: HttpServer
    private lateinit var executor: ExecutorService

    val ca by lazy { StandInCa(dataDir) }
    val pairing = PairingDesk(this, pairingTtlSeconds, autoConfirmSeconds, mqttEndpoint)
    val sync = SyncDesk(this)
    val vision = VisionDesk(this)
    val control = ControlDesk(this, mqttEndpoint)

    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port"

    /** [pattern] matches the whole path; its groups come to the handler as [Call.path]. */
    fun route(method: String, pattern: String, handle: (Call) -> Reply) {
        routes += Route(method, Regex(pattern), handle)
    }

    fun start(): BackendServer {
        dataDir.mkdirs()
        executor = Executors.newCachedThreadPool()
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        http.executor = executor
        http.createContext("/") { ex -> ex.use { dispatch(it) } }
        http.start()
        return this
    }

    fun stop() {
        control.stopBroker()
        http.stop(0)
        executor.shutdownNow()
    }

    private fun dispatch(ex: HttpExchange) {
        val path = ex.requestURI.path
        val reply = routes.firstNotNullOfOrNull { r ->
            r.pattern.matchEntire(path)?.takeIf { r.method == ex.requestMethod }
                ?.let { m -> r to m.groupValues.drop(1) }
        }?.let { (r, groups) ->
            runCatching { r.handle(Call(ex, groups)) }.getOrElse { error(400, it.message ?: "$it") }
        } ?: error(404, "No route for ${ex.requestMethod} $path")
        val bytes = reply.bytes ?: reply.body.toString().encodeToByteArray()
        reply.headers.forEach(ex.responseHeaders::add)
        ex.responseHeaders.add("Content-Type", if (reply.bytes != null) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        fun ok(body: JsonElement) = Reply(200, body)

        fun error(status: Int, message: String) = Reply(status, buildJsonObject { put("error", message) })
    }
}

fun main() {
    val server = BackendServer().start()
    server.control.startBroker()
    println("Stand-in backend on ${server.url} (data: ${server.dataDir.absolutePath})")
}
