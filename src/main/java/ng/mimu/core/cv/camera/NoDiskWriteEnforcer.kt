package ng.mimu.core.cv.camera

/**
 * Runtime guard against disk-write serialization of [Frame] and [RgbFrame].
 *
 * Privacy invariant (`HANDOFF.md` landmine #9): frames must never be persisted —
 * not to disk, not to a database, not to a serialization library, not in debug
 * builds. This enforcer hard-fails at construction time when called from inside
 * any of:
 *
 * - `kotlinx.serialization`
 * - `com.google.gson`
 * - `com.fasterxml.jackson`
 * - `com.squareup.moshi`
 * - `androidx.room.RoomDatabase`
 * - `java.io.ObjectOutputStream` / `java.io.ObjectInputStream` (Java serialization)
 *
 * Detection is by walking [Thread.currentThread.stackTrace] and matching each
 * frame's class name against the lists above.
 */
object NoDiskWriteEnforcer {

    /**
     * Matched with startsWith, so every class under these names counts, e.g.
     * "com.google.gson.internal.Excluder".
     */
    private val FORBIDDEN_PREFIXES = arrayOf(
        "kotlinx.serialization",
        "com.google.gson",
        "com.fasterxml.jackson",
        "com.squareup.moshi",
        "androidx.room.RoomDatabase",
    )

    /**
     * Matched by whole class name only, not as prefixes.
     */
    private val FORBIDDEN_EXACT = setOf(
        "java.io.ObjectOutputStream",
        "java.io.ObjectInputStream",
    )

    fun assertNotInSerializer(typeName: String) {
        // The trace also holds the caller and Thread.getStackTrace itself; neither matches a
        // listed name.
        val stack = Thread.currentThread().stackTrace
        for (frame in stack) {
            val className = frame.className
            // reject returns Nothing, so the first match throws and the walk ends there.
            if (className in FORBIDDEN_EXACT) reject(typeName, className)
            for (prefix in FORBIDDEN_PREFIXES) {
                if (className.startsWith(prefix)) reject(typeName, className)
            }
        }
    }

    private fun reject(typeName: String, foundClass: String): Nothing =
        throw SecurityException(
            "Privacy invariant violated: $typeName instantiated inside $foundClass. " +
                "Frames must never be serialized. See HANDOFF.md landmine #9 and " +
                "ng.mimu.core.cv.camera.Frame KDoc."
        )
}
