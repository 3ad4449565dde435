// Stand-in for the Mimu backend's screen-control side (not the real service): takes each screen's
// heartbeat and answers with the remote actions and the mandatory update an admin has queued for
// it, answers update checks from the releases an admin has published, and runs the MQTT broker
// (Moquette, a real broker) that paired screens connect to, publishing admin commands to a
// screen's topic.
package ng.mimu.stubs.backend

import io.moquette.broker.ISslContextCreator
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.interception.AbstractInterceptHandler
import io.moquette.interception.messages.InterceptConnectionLostMessage
import io.moquette.interception.messages.InterceptDisconnectMessage
import io.moquette.interception.messages.InterceptSubscribeMessage
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import io.netty.handler.ssl.ClientAuth
import io.netty.handler.ssl.SslContextBuilder
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import ng.mimu.stubs.backend.BackendServer.Call
import ng.mimu.stubs.backend.BackendServer.Companion.error
import ng.mimu.stubs.backend.BackendServer.Companion.ok
import ng.mimu.stubs.backend.BackendServer.Reply

/**
 * `POST /v1/screens/health` and `GET /v1/players/update-check` (the screen's secret as bearer
 * key), and the admin calls `POST /admin/screens/{id}/actions` (`{"actions":[...]}`, handed out
 * with the screen's next heartbeat), `POST /admin/releases` (`{"versionCode","version","file",
 * "channel"="field","mandatory"=false,"sha256"?}`: an APK in `files/`, served at `/files/{file}`;
 * its size and SHA-256 are read from the file unless `sha256` is given) and
 * `POST /admin/screens/{id}/commands/{command}` (published to `mimu/screens/{id}/commands`).
 * Heartbeats are kept one a line in `screens/{id}/health.jsonl`.
 */
class ControlDesk(private val server: BackendServer, private val mqttEndpoint: String) {

    private val actions = ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>()
    private val releases = ConcurrentLinkedQueue<JsonObject>()
    private val subscriptions = ConcurrentHashMap<String, String>()
    private var broker: Server? = null

    init {
        server.route("POST", "/v1/screens/health") { call -> health(call) }
        server.route("GET", "/v1/players/update-check") { call ->
            if (screenOf(call) == null) return@route error(401, "Unknown bearer key")
            val query = call.exchange.requestURI.rawQuery.orEmpty().split('&')
                .associate { it.substringBefore('=') to it.substringAfter('=') }
            val release = latest(query["channel"] ?: "field", query["currentVersionCode"]?.toIntOrNull() ?: 0)
            ok(buildJsonObject {
                put("available", release != null)
                if (release != null) {
                    put("latestVersionCode", release.getValue("versionCode"))
                    put("latestVersion", release.getValue("version"))
                    listOf("apkUrl", "sha256", "sizeBytes", "mandatory").forEach { put(it, release.getValue(it)) }
                }
            })
        }
        server.route("POST", "/admin/screens/([^/]+)/actions") { call ->
            val queue = actions.computeIfAbsent(call.path[0]) { ConcurrentLinkedQueue() }
            call.body().getValue("actions").jsonArray.forEach { queue += it.jsonPrimitive.content }
            ok(buildJsonObject { put("queued", queue.size) })
        }
        server.route("POST", "/admin/releases") { call -> ok(publishRelease(call.body())) }
        server.route("POST", "/admin/screens/([^/]+)/commands/([^/]+)") { call ->
            if (publish(call.path[0], call.path[1])) ok(buildJsonObject { put("published", call.path[1]) })
            else error(404, "That screen is not subscribed")
        }
    }

    private fun screenOf(call: Call): String? {
        val key = call.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return File(server.dataDir, "screens").listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .map { it.name.removeSuffix(".json") }.firstOrNull { server.pairing.secretOf(it) == key }
    }

    /** The heartbeats this screen has sent, oldest first. */
    fun heartbeats(screenId: String): List<String> =
        File(server.dataDir, "screens/$screenId/health.jsonl").takeIf { it.exists() }?.readLines().orEmpty()

    private fun health(call: Call): Reply {
        val body = call.body()
        val screenId = body.getValue("screenId").jsonPrimitive.content
        if (screenOf(call) != screenId) return error(401, "The bearer key is not this screen's")
        File(server.dataDir, "screens/$screenId/health.jsonl").apply { parentFile.mkdirs() }.appendText("$body\n")
        val queue = actions[screenId]
        val due = generateSequence { queue?.poll() }.toList()
        val current = body["currentVersionCode"]?.jsonPrimitive?.int ?: 0
        val update = latest(body["channel"]?.jsonPrimitive?.content ?: "field", current)
            ?.takeIf { it.getValue("mandatory").jsonPrimitive.boolean }
        return ok(buildJsonObject {
            put("status", "ok")
            put("actions", JsonArray(due.map(::JsonPrimitive)))
            put("serverTime", Instant.now().toString())
            if (update != null) put("mandatoryUpdate", buildJsonObject {
                listOf("versionCode", "version", "apkUrl", "sha256", "sizeBytes").forEach { put(it, update.getValue(it)) }
            })
        })
    }

    private fun latest(channel: String, currentVersionCode: Int): JsonObject? = releases
        .filter { it.getValue("channel").jsonPrimitive.content == channel }
        .maxByOrNull { it.getValue("versionCode").jsonPrimitive.int }
        ?.takeIf { it.getValue("versionCode").jsonPrimitive.int > currentVersionCode }

    private fun publishRelease(body: JsonObject): JsonObject {
        val name = body.getValue("file").jsonPrimitive.content
        val apk = File(server.dataDir, "files/$name")
        require(apk.isFile) { "No file $name in files/" }
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk.readBytes()).joinToString("") { "%02x".format(it) }
        val release = buildJsonObject {
            put("versionCode", body.getValue("versionCode").jsonPrimitive.int)
            put("version", body.getValue("version").jsonPrimitive.content)
            put("channel", body["channel"]?.jsonPrimitive?.content ?: "field")
            put("mandatory", body["mandatory"]?.jsonPrimitive?.boolean ?: false)
            put("apkUrl", "${server.url}/files/$name")
            put("sha256", body["sha256"]?.jsonPrimitive?.content ?: sha256)
            put("sizeBytes", apk.length())
        }
        releases += release
        return release
    }

    /**
     * Starts the broker on the endpoint handed to paired screens (`host:port`): TLS only, with a
     * server certificate for that host from the stand-in CA, and a client certificate from the same
     * CA required of every client.
     */
    fun startBroker() {
        val host = mqttEndpoint.substringBeforeLast(':')
        val dir = File(server.dataDir, "broker").apply { mkdirs() }
        val (certPem, keyPem) = server.ca.issue("Mimu stand-in MQTT broker", host)
        val cert = File(dir, "cert.pem").apply { writeText(certPem) }
        val key = File(dir, "key.pem").apply { writeText(keyPem) }
        val ca = File(server.dataDir, "ca.pem")
        val config = MemoryConfig(Properties().apply {
            put("host", host)
            put("port", "disabled")
            put("ssl_port", mqttEndpoint.substringAfterLast(':'))
            put("need_client_auth", "true")
            put("allow_anonymous", "true")
            put("persistence_enabled", "false")
            put("telemetry_enabled", "false")
            put("data_path", dir.path)
        })
        val tls = ISslContextCreator {
            SslContextBuilder.forServer(cert, key).trustManager(ca).clientAuth(ClientAuth.REQUIRE).build()
        }
        broker = Server().apply { startServer(config, listOf(SubscriptionWatch()), tls, null, null) }
    }

    fun stopBroker() {
        broker?.stopServer()
        broker = null
    }

    /** Publishes [command] to the screen's command topic; false when no client is subscribed to it. */
    fun publish(screenId: String, command: String): Boolean {
        val topic = "mimu/screens/$screenId/commands"
        val broker = broker ?: return false
        if (topic !in subscriptions.values) return false
        val message = MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
            .payload(Unpooled.copiedBuffer(command.encodeToByteArray())).build()
        broker.internalPublish(message, "stand-in-backend")
        return true
    }

    private inner class SubscriptionWatch : AbstractInterceptHandler() {
        override fun getID() = "stand-in-subscriptions"
        override fun onSessionLoopError(error: Throwable) = Unit
        override fun onSubscribe(msg: InterceptSubscribeMessage) { subscriptions[msg.clientID] = msg.topicFilter }
        override fun onDisconnect(msg: InterceptDisconnectMessage) { subscriptions.remove(msg.clientID) }
        override fun onConnectionLost(msg: InterceptConnectionLostMessage) { subscriptions.remove(msg.clientID) }
    }
}
