/*
 * Serves fallback creatives round-robin from the mp4, jpg and png files in the fallback-content
 * folder under assetsDir, wrapping each as a FALLBACK Success. The list is filled at construction
 * and rescanned on each request while it is empty. Once it holds files, it is not reloaded.
 */
package ng.mimu.core.playback

import java.io.File
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.models.PlayDecision
import ng.mimu.core.playback.models.PlaySource
import timber.log.Timber

/**
 * Default Fallback Provider
 * Serves fallback ads found in the "fallback-content" folder, where HouseAdStore stages the
 * bundled assets.
 */
class DefaultFallbackProvider(
    private val assetsDir: File
) : FallbackProvider {

    /**
     * Holds files in listFiles order; currentIndex only grows and is reduced modulo the list size
     * when an ad is picked.
     */
    private val fallbackAds = mutableListOf<File>()
    private var currentIndex = 0

    init {
        // The folder is scanned at construction, and again while it has given nothing, since the
        // house-ad staging that fills it may run later.
        loadFallbackAds()
    }

    private fun loadFallbackAds() {
        val fallbackDir = File(assetsDir, "fallback-content")
        if (fallbackDir.exists() && fallbackDir.isDirectory) {
            fallbackDir.listFiles()?.forEach { file ->
                if (file.extension.lowercase() in listOf("mp4", "jpg", "png")) {
                    fallbackAds.add(file)
                }
            }
        }

        if (fallbackAds.isEmpty()) {
            Timber.e("CRITICAL: No fallback ads found in ${fallbackDir.absolutePath}")
        } else {
            Timber.d("Loaded ${fallbackAds.size} fallback ads")
        }
    }

    override suspend fun getFallbackAd(): PlayDecision {
        // The rescan happens only while the list is empty, so files added after the first
        // successful scan are not seen.
        if (fallbackAds.isEmpty()) loadFallbackAds()
        if (fallbackAds.isEmpty()) {
            return PlayDecision.NoAd("No fallback ads available")
        }

        // Round-robin through fallback ads
        val ad = fallbackAds[currentIndex % fallbackAds.size]
        currentIndex++

        val format = when (ad.extension.lowercase()) {
            "jpg" -> CreativeFormat.IMAGE
            "mp4" -> CreativeFormat.VIDEO
            "png" -> CreativeFormat.IMAGE
            else -> CreativeFormat.VIDEO
        }

        return PlayDecision.Success(
            Creative(
                id = "fallback_${ad.nameWithoutExtension}",
                campaignId = "mimu",
                advertiserId = "fallback",
                filePath = ad.absolutePath,
                format = format,
                durationSeconds = if (format == CreativeFormat.VIDEO) 10 else null,
                category = "fallback"
            ),
            PlaySource.FALLBACK,
            null,
            0L,
            null
        )
    }
}
