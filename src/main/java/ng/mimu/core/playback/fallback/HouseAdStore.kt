package ng.mimu.core.playback.fallback

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.models.Creative
import ng.mimu.core.playback.models.CreativeFormat
import ng.mimu.core.playback.render.AspectRatio
import ng.mimu.core.playback.render.AspectRatioGate

/**
 * Resolves bundled-asset house ads to on-disk Files and exposes them as
 * [Creative] entries the [LocalContentRotator] can iterate.
 *
 * Assets live under `assets/fallback-content/` with a `manifest.json`
 * sidecar describing each variant by aspect ratio + duration.
 * Each asset is copied to `filesDir/fallback-content/` unless a non-empty
 * copy is already there.
 */
class HouseAdStore(
    private val context: Context,
    private val logger: StructuredLogger,

    /**
     * Receives the creatives staged from the host overlay
     * (`filesDir/host-fallback-content/manifest.json`) together with the
     * overlay's `slotRatePercent`, which defaults to 10.
     */
    private val hostPromoRotator: ng.mimu.core.playback.fallback.HostPromoRotator,
) : LocalContentRotator(emptyList()) {

    @Serializable
    data class HouseAdManifest(
        val variants: List<HouseAdVariant>,
        /** Percentage of rotation slots that play a host promo. */
        val slotRatePercent: Int? = null,
    )

    @Serializable
    data class HouseAdVariant(
        val id: String,
        val file: String,
        val width: Int,
        val height: Int,
        val durationSeconds: Int,
        val format: String? = null,
    )

    /**
     * Read the bundled manifest + stage every matching variant to disk.
     * Returns the number of creatives now in the rotation.
     *
     * Host overlay merge:
     *   1. Read the bundled `fallback-content/manifest.json` AND stage
     *      each aspect-matching variant's `file` to filesDir/fallback-content/.
     *   2. If `filesDir/host-fallback-content/manifest.json` exists,
     *      parse it and stage its aspect-matching variants in place.
     *   3. The combined creative list is [bundled-default + host-pool].
     *      [hostPromoRotator] is configured with the host pool + slot rate.
     */
    fun loadFromAssets(screenAspect: AspectRatio): Int {
        // Layer 1 — bundled defaults.
        val defaultManifest = readDefaultManifest()
        /**
         * A null manifest here means the asset is missing or its JSON is invalid;
         * readDefaultManifest has already logged the warning.
         */
        val bundledStaged = if (defaultManifest == null) {
            emptyList<Creative>()
        } else {
            val matching = defaultManifest.variants
                .filter { variant ->
                    val result = AspectRatioGate.check(
                        screenAspect = screenAspect,
                        creativeAspect = AspectRatio(variant.width, variant.height),
                        tolerancePercent = 10f,
                    )
                    // Only a Match result is kept at a tolerance of 10 percent; every other result
                    // drops the variant.
                    result is AspectRatioGate.Result.Match
                }
            // Variants whose staging throws come back as null and are dropped, so staged_count can
            // be lower than matching_count.
            val staged = matching.mapNotNull(::stageDefaultAsset)
            // An empty variants list writes no layer log; only the final loaded log shows the
            // zero.
            if (defaultManifest.variants.isNotEmpty()) {
                logger.info(
                    "fallback.house_ad.layer_loaded",
                    mapOf(
                        "layer" to "default",
                        "manifest_count" to defaultManifest.variants.size,
                        "matching_count" to matching.size,
                        "staged_count" to staged.size,
                    ),
                )
            }
            staged
        }

        // Layer 2 — host overlay. A missing manifest yields an empty host layer.
        val hostManifest = readHostManifest()
        val hostStaged = if (hostManifest == null) {
            emptyList<Creative>()
        } else {
            val matching = hostManifest.variants
                .filter { variant ->
                    val result = AspectRatioGate.check(
                        screenAspect = screenAspect,
                        creativeAspect = AspectRatio(variant.width, variant.height),
                        tolerancePercent = 10f,
                    )
                    result is AspectRatioGate.Result.Match
                }
            val staged = matching.mapNotNull(::stageHostAsset)
            if (hostManifest.variants.isNotEmpty()) {
                logger.info(
                    "fallback.house_ad.layer_loaded",
                    mapOf(
                        "layer" to "host",
                        "manifest_count" to hostManifest.variants.size,
                        "matching_count" to matching.size,
                        "staged_count" to staged.size,
                    ),
                )
            }
            staged
        }

        // Combined pool: bundled defaults first, then host creatives.
        val combined = bundledStaged + hostStaged
        /**
         * Bundled defaults come before host creatives, so the rotator meets them first.
         */
        replaceEntries(combined)

        // Hand the host pool and slot rate to the promo rotator; the slot
        // rate comes from a fresh read of the host manifest.
        val slotRate = readHostManifest()?.slotRatePercent ?: 10
        hostPromoRotator.configure(hostStaged, slotRate)

        logger.info(
            "fallback.house_ad.loaded",
            mapOf(
                "default_count" to bundledStaged.size,
                "host_count" to hostStaged.size,
                "total_count" to combined.size,
                "screen_aspect" to "${screenAspect.width}x${screenAspect.height}",
            ),
        )
        /**
         * The count covers both layers, host creatives included.
         */
        return combined.size
    }

    fun readDefaultManifest(): HouseAdManifest? =
        runCatching {
            context.assets
                .open("fallback-content/manifest.json")
                .use { input ->
                    JSON.decodeFromString<HouseAdManifest>(input.readBytes().decodeToString())
                }
        }.onFailure { err ->
            logger.warn(
                "fallback.house_ad.default_manifest_read_failed",
                mapOf("path" to "fallback-content/manifest.json", "cause" to (err.message ?: err::class.simpleName.orEmpty())),
                error = err,
            )
        }.getOrNull()

    fun readHostManifest(): HouseAdManifest? {
        val manifestFile = File(hostOverlayDir(), "manifest.json")
        // An absent overlay manifest is the normal case, so it returns null without a warning.
        // Only a file that exists but cannot be read or parsed is logged.
        if (!manifestFile.exists()) return null
        return runCatching {
            JSON.decodeFromString<HouseAdManifest>(manifestFile.readText())
        }.onFailure { err ->
            logger.warn(
                "fallback.house_ad.host_manifest_read_failed",
                mapOf("path" to manifestFile.absolutePath, "cause" to (err.message ?: err::class.simpleName.orEmpty())),
                error = err,
            )
        }.getOrNull()
    }

    fun stageDefaultAsset(variant: HouseAdVariant): Creative? =
        runCatching {
            // variant.file may contain subfolders; the mkdirs below creates them under
            // filesDir/fallback-content.
            val dest = File(context.filesDir, "fallback-content/${variant.file}")
            dest.parentFile?.mkdirs()
            // A zero-length file counts as not staged and is copied again. An existing non-empty
            // copy is kept as is and never refreshed from assets.
            if (!dest.exists() || dest.length() == 0L) {
                context.assets.open("fallback-content/${variant.file}").use { input ->
                    FileOutputStream(dest).use { output -> input.copyTo(output) }
                }
            }
            // The prefix keeps the layers' ids distinct, e.g. id "a" becomes "house:default:a"
            // here and "house:host:a" in the host layer.
            toCreative(variant, dest, idPrefix = "house:default:")
        }.getOrNull()

    fun stageHostAsset(variant: HouseAdVariant): Creative? =
        runCatching {
            val src = File(hostOverlayDir(), variant.file)
            // A missing or empty host file drops the variant without any log. Only the layer's
            // staged_count shows the loss.
            if (!src.exists() || src.length() == 0L) return@runCatching null
            // Host overlay files are used in place, without copying.
            toCreative(variant, src, idPrefix = "house:host:")
        }.getOrNull()

    fun toCreative(variant: HouseAdVariant, file: File, idPrefix: String): Creative {
        // A null or unrecognised format becomes "" or stays as given, and falls to VIDEO. Matching
        // is case-insensitive, so "PNG" maps to IMAGE.
        val ext = variant.format?.lowercase().orEmpty()
        val format = when (ext) {
            "jpg", "png", "jpeg", "image" -> CreativeFormat.IMAGE
            else -> CreativeFormat.VIDEO
        }
        return Creative(
            id = "$idPrefix${variant.id}",
            campaignId = "mimu:house",
            advertiserId = "mimu:network",
            filePath = file.absolutePath,
            format = format,
            durationSeconds = variant.durationSeconds,
            category = "mimu_house",
        )
    }

    /**
     * This creates the directory as a side effect, so even readHostManifest leaves an empty
     * host-fallback-content folder behind.
     */
    fun hostOverlayDir(): File {
        val d = File(context.filesDir, "host-fallback-content")
        d.mkdirs()
        return d
    }

    companion object {
        /**
         * Extra manifest keys are ignored, but a missing required field still fails the whole
         * decode.
         */
        val JSON: Json = Json { ignoreUnknownKeys = true }
    }
}
