package ng.mimu.core.cv.internal.audit

import java.security.MessageDigest
import ng.mimu.core.cv.preprocess.TamperFlag
import ng.mimu.core.database.dao.CameraAuditDao
import ng.mimu.core.database.entities.CameraAuditEntry
import ng.mimu.core.monitoring.StructuredLogger

/**
 * Writes [CameraAuditEntry] rows to the hash-chained camera audit log. Every entry's hash
 * includes the previous entry's hash, making the log tamper-evident.
 *
 * - **Hash chain.** Each row's hash is `SHA-256(prevHash + "\n" + canonicalRow)`, hex-encoded.
 *
 * - **Canonical row format.** `canonicalRow()` is a pipe-joined string over the caller-supplied
 *   fields in a fixed order, not a generic JSON serialisation.
 *
 * - **Genesis prevHash.** The first entry chains against the hex of
 *   `SHA256("mimu-cv-audit-v1-genesis")`.
 *
 * - **Tamper flags as JSON-array string.** Flag names are sorted and written as a JSON array
 *   literal of strings.
 *
 * @param dao                The audit DAO.
 * @param logger             Structured logger surface.
 */
internal class CameraAuditWriter(
    private val dao: CameraAuditDao,
    private val logger: StructuredLogger,
) {
    /**
     * Append one row to the camera audit log. Computes the hash chain advance internally; the
     * caller MUST NOT pass `prevHash` / `entryHash`.
     */
    @Suppress("LongParameterList")
    suspend fun append(
        timestampMs: Long,
        purpose: String,
        durationMs: Long,
        cameraSourceId: String,
        frameCount: Long,
        tamperFlags: Set<TamperFlag>,
    ) {
        // With an empty log there is no latest hash, so the first row chains against the genesis
        // value.
        val prevHash = dao.latestEntryHash() ?: GENESIS_PREV_HASH
        // The same JSON string is both hashed and stored, so the row matches its hash.
        val tamperJson = tamperFlagsToJson(tamperFlags)
        val canonical =
            canonicalRow(
                timestampMs = timestampMs,
                purpose = purpose,
                durationMs = durationMs,
                cameraSourceId = cameraSourceId,
                frameCount = frameCount,
                tamperFlagsJson = tamperJson,
            )
        // The hash covers prevHash, so altering any stored row breaks every later row's hash.
        // Field order and format in canonicalRow must stay fixed, or existing hashes stop
        // verifying.
        val entryHash = sha256Hex("$prevHash\n$canonical")
        val entry =
            CameraAuditEntry(
                timestamp_ms = timestampMs,
                purpose = purpose,
                duration_ms = durationMs,
                camera_source_id = cameraSourceId,
                frame_count = frameCount,
                tamper_flags_json = tamperJson,
                prev_hash = prevHash,
                entry_hash = entryHash,
            )
        // Logged only after the insert succeeds.
        dao.insert(entry)
        logger.info(
            "cv.audit.appended",
            mapOf(
                "purpose" to purpose,
                "duration_ms" to durationMs,
                "camera" to cameraSourceId,
                "frames" to frameCount,
                "tamper_flag_count" to tamperFlags.size,
            ),
        )
    }

    /**
     * Canonical audit-row serialisation: the fields joined with `|` in a fixed order.
     */
    fun canonicalRow(
        timestampMs: Long,
        purpose: String,
        durationMs: Long,
        cameraSourceId: String,
        frameCount: Long,
        tamperFlagsJson: String,
    ): String =
        listOf(
            timestampMs.toString(),
            purpose,
            durationMs.toString(),
            cameraSourceId,
            frameCount.toString(),
            tamperFlagsJson,
        ).joinToString("|")

    /**
     * Encode the [TamperFlag] set as a JSON-array literal. Empty set → `[]`. Flag names are
     * sorted, so the output does not depend on the set's iteration order.
     */
    fun tamperFlagsToJson(flags: Set<TamperFlag>): String {
        if (flags.isEmpty()) return "[]"
        // Sorting makes equal sets always give the same string and so the same hash; {B, A}
        // becomes ["A","B"].
        return flags.map { it.name }.sorted().joinToString(",", "[", "]") { "\"$it\"" }
    }

    /**
     * Formats each byte as two lowercase hex digits, so negative bytes are written as ff rather
     * than -1. The result is 64 characters.
     */
    fun sha256Hex(input: String): String =
        MessageDigest.getInstance("SHA-256").digest(input.toByteArray(Charsets.UTF_8)).joinToString("") {
            "%02x".format(it)
        }

    /**
     * Derived exactly as sha256Hex derives a hash. Changing the seed string breaks verification of
     * every existing chain.
     */
    companion object {
        /**
         * Synthetic prevHash value for the first entry in the chain.
         */
        @JvmField
        val GENESIS_PREV_HASH: String =
            MessageDigest
                .getInstance("SHA-256")
                .digest("mimu-cv-audit-v1-genesis".toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}
