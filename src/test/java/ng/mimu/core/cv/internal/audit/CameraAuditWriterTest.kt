/*
 * Checks the hash chain that CameraAuditWriter builds over an in-memory DAO. The Proxy stores
 * inserted rows in a list, returns the new list size as the row id, and answers latestEntryHash
 * from the last row, or null while the list is empty. So the first entry links to
 * GENESIS_PREV_HASH and each later one links to the previous entry's hash. Any other DAO call
 * throws, which fails the test.
 */
package ng.mimu.core.cv.internal.audit

import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import ng.mimu.core.cv.preprocess.TamperFlag
import ng.mimu.core.database.dao.CameraAuditDao
import ng.mimu.core.database.entities.CameraAuditEntry
import ng.mimu.core.monitoring.TimberStructuredLogger
import org.junit.Assert.assertEquals
import org.junit.Test

/** An in-memory [CameraAuditDao] for the calls the writer makes (insert, latestEntryHash). */
fun memoryAuditDao(rows: MutableList<CameraAuditEntry>): CameraAuditDao =
    Proxy.newProxyInstance(CameraAuditDao::class.java.classLoader, arrayOf(CameraAuditDao::class.java)) { _, method, args ->
        when (method.name) {
            "insert" -> { rows += args[0] as CameraAuditEntry; rows.size.toLong() }
            "latestEntryHash" -> rows.lastOrNull()?.entryHash
            else -> throw UnsupportedOperationException(method.name)
        }
    } as CameraAuditDao

class CameraAuditWriterTest {

    @Test
    fun entriesChainFromGenesisThroughEachPreviousHash() = runBlocking {
        val rows = mutableListOf<CameraAuditEntry>()
        val writer = CameraAuditWriter(memoryAuditDao(rows), TimberStructuredLogger())
        writer.append(1_000L, "playback_session", 30_000L, "builtin:0:back", 12L,
            setOf(TamperFlag.LightingBad, TamperFlag.CameraLikelyCovered))
        writer.append(40_000L, "playback_session", 15_000L, "builtin:0:back", 6L, emptySet())

        val (first, second) = rows
        assertEquals(CameraAuditWriter.GENESIS_PREV_HASH, first.prevHash)
        // The flags come out as a JSON array in alphabetical order of their names, which differs
        // from the order passed to append.
        assertEquals("[\"CAMERA_LIKELY_COVERED\",\"LIGHTING_BAD\"]", first.tamperFlagsJson)
        // The hashed text is the previous hash, a newline, then the append arguments in call order
        // joined by pipes.
        assertEquals(
            writer.sha256Hex("${first.prevHash}\n1000|playback_session|30000|builtin:0:back|12|${first.tamperFlagsJson}"),
            first.entryHash,
        )
        assertEquals(first.entryHash, second.prevHash)
        assertEquals(writer.sha256Hex("${first.entryHash}\n40000|playback_session|15000|builtin:0:back|6|[]"), second.entryHash)
    }
}
