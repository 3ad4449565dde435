package ng.mimu.core.storage

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Local HTTP server for one creative file, honouring `Range: bytes=N-` as a CDN does. With a
 * [gate], each response waits until it opens, as a slow link would.
 */
class CreativeServer(val body: ByteArray, private val gate: CountDownLatch? = null) : AutoCloseable {
    /** The Range header of each request, "none" when it had none. */
    val ranges = CopyOnWriteArrayList<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            ranges += range ?: "none"
            gate?.await()
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            if (from >= body.size) {
                exchange.sendResponseHeaders(416, -1)
            } else {
                if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                exchange.sendResponseHeaders(if (range != null) 206 else 200, (body.size - from).toLong())
                exchange.responseBody.use { it.write(body, from, body.size - from) }
            }
            exchange.close()
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    val url: String get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:${server.address.port}/creative.mp4"

    val sha256: String get() = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }

    override fun close() = server.stop(0)
}
