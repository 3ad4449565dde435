package ng.mimu.core.storage

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/**
 * Central owner of the on-disk layout for a screen's downloaded creatives.
 *
 * [creativesDir] resolves the storage root (the volume with the most usable
 * space) and persists it in `mimu_storage` SharedPreferences, the single source
 * of truth for the location.
 *
 * The stored root is reused as long as it exists and is writable. Otherwise the
 * root is picked again, and if it changes, the OLD location is recorded as a
 * pending relocation; [consumeRelocation] hands it out once so the stale files
 * can be migrated or invalidated.
 */
object CreativeStorage {

    private const val CREATIVES_ROOT = "creatives_root"
    private const val RELOCATE_FROM = "creatives_relocate_from"

    /** Returns `<resolved-root>/creatives/`, creating it if absent. */
    fun creativesDir(context: Context): File =
        File(resolveRoot(context), "creatives").apply { mkdirs() }

    /**
     * Returns the pending root-relocation source ONCE, then clears it. Non-null
     * means the root just changed and the creatives in the old root's
     * `creatives/` dir must be migrated (or invalidated).
     */
    fun consumeRelocation(context: Context): File? {
        val prefs = prefs(context)
        val oldPath = prefs.getString(RELOCATE_FROM, null) ?: return null
        // The entry is cleared before the caller migrates anything, so each relocation is handed
        // out only once, even if migration later fails.
        prefs.edit().remove(RELOCATE_FROM).apply()
        return File(oldPath, "creatives")
    }

    /** Resolve (and re-resolve when the stored root is unusable) the creatives storage root. */
    private fun resolveRoot(context: Context): File {
        val prefs = prefs(context)
        val stored = prefs.getString(CREATIVES_ROOT, null)
        // A stored root is reused only while it still exists and is writable; this early return
        // leaves both preferences untouched.
        stored?.let { File(it).takeIf { dir -> dir.exists() && dir.canWrite() }?.let { dir -> return dir } }

        // With no stored root yet, filesDir counts as the old root, so a first pick on an external
        // volume records filesDir as the relocation source.
        val oldRoot = stored?.let { File(it) } ?: context.filesDir
        val chosen = pickLargestVolume(context)
        prefs.edit().apply {
            putString(CREATIVES_ROOT, chosen.absolutePath)
            // A relocation is recorded only when the chosen path differs, so re-picking the same
            // volume never reports one.
            if (chosen.absolutePath != oldRoot.absolutePath) {
                putString(RELOCATE_FROM, oldRoot.absolutePath)
            }
        }.apply()
        return chosen
    }

    /** Returns the candidate dir (external or internal) with the most usable space, or internal. */
    private fun pickLargestVolume(context: Context): File {
        val candidates = buildList {
            // Failures here are ignored and filesDir is always added, so the list is never empty.
            runCatching { context.getExternalFilesDirs(null) }.getOrNull()?.let { addAll(it.filterNotNull()) }
            add(context.filesDir)
        }
        // Dirs that can't be created or written are dropped, and unreadable space counts as 0. On a
        // tie, the earlier candidate wins, so external dirs beat filesDir.
        return candidates
            .filter { runCatching { (it.exists() || it.mkdirs()) && it.canWrite() }.getOrDefault(false) }
            .maxByOrNull { runCatching { it.usableSpace }.getOrDefault(0L) }
            ?: context.filesDir
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("mimu_storage", Context.MODE_PRIVATE)

    /** Usable space of the current storage root, or 0 on failure. */
    fun usableSpaceBytes(context: Context): Long =
        runCatching { resolveRoot(context).usableSpace }.getOrDefault(0L)
}
