/*
 * Runs CreativeDownloader against a local CreativeServer that serves 300,000 seeded random bytes,
 * then checks both the published file and the creative's database row. Each test inserts the row
 * before calling downloadCreative, and the assertions read status, byte count and error back from
 * that row. The .part file beside the destination holds partial data. Tests pre-fill it to act as
 * an interrupted earlier run, or as one longer than the body.
 */
package ng.mimu.core.storage

import android.app.Application
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.creativeRow
import ng.mimu.core.monitoring.TimberStructuredLogger
import ng.mimu.core.storage.models.DownloadResult
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreativeDownloaderTest {

    private val context = RuntimeEnvironment.getApplication()
    private val db = MimuDatabase.buildDatabase(context)
    /**
     * A fixed seed gives the same body on every run; its SHA-256 is the hash download passes by
     * default.
     */
    private val server = CreativeServer(Random(7).nextBytes(300_000))
    private val destination = File(context.filesDir, "creatives/c1.mp4")
    private val part = File(destination.path + ".part")
    private val downloader = CreativeDownloader(db, TimberStructuredLogger())

    @After
    fun tearDown() {
        server.close()
        db.close()
    }

    /**
     * Row and call share the same id, URL and hash; a test passes a different hash to force a
     * verification failure.
     */
    private fun download(sha256: String = server.sha256) = runBlocking {
        db.creativeCacheDao().insert(creativeRow("c1", destination.path, server.url, sha256, server.body.size.toLong()))
        downloader.downloadCreative("c1", server.url, destination, sha256)
    }

    /**
     * The !! turns a missing row into a test failure instead of a null comparison.
     */
    private fun row() = runBlocking { db.creativeCacheDao().getById("c1")!! }

    @Test
    fun resumesAnInterruptedDownloadVerifiesItAndPublishesTheFile() {
        part.parentFile!!.mkdirs()
        // 100,000 of the 300,000 bytes are already on disk, so a resuming download should request
        // only the rest, from offset 100000.
        part.writeBytes(server.body.copyOf(100_000))

        assertEquals(DownloadResult.Success, download())

        // A single request starting at the part file's length shows the earlier bytes were reused
        // rather than fetched again.
        assertEquals(listOf("bytes=100000-"), server.ranges)
        assertArrayEquals(server.body, destination.readBytes())
        assertFalse(part.exists())
        assertEquals("verified" to 300_000L, row().downloadStatus to row().downloadedBytes)
    }

    @Test
    fun aFileWhoseHashDiffersIsRejectedAndNotPublished() {
        // Any 64-character hash that differs from the body's digest makes verification fail.
        assertTrue(download(sha256 = "0".repeat(64)) is DownloadResult.Failed)

        assertFalse(destination.exists())
        assertFalse(part.exists())
        assertEquals("failed" to "Verification failed", row().downloadStatus to row().downloadError)
    }

    @Test
    fun aPartFileTheServerCannotResumeIsDiscardedAndTheDownloadRestartsFromZero() {
        part.parentFile!!.mkdirs()
        // 400,000 bytes is longer than the 300,000-byte body, so the server answers a range
        // starting there with 416.
        part.writeBytes(ByteArray(400_000))

        assertEquals(DownloadResult.Success, download())

        // The first request uses the old part length and is refused; the second carries no Range
        // header, showing the part file was dropped and the download restarted from byte zero.
        assertEquals(listOf("bytes=400000-", "none"), server.ranges)
        assertArrayEquals(server.body, destination.readBytes())
        assertEquals("verified", row().downloadStatus)
    }
}
