package ng.mimu.core.cv.camera

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext

/**
 * Picks the most suitable [CameraSource] for the current device.
 *
 * Selection rules:
 *  1. If a UVC device is UVC-only per [VidPidWhitelist] → return UvcSource.
 *  2. Else if any Camera2 source is available → return Camera2Source, preferring
 *     the back lens.
 *  3. Else if any UVC device is available → return UvcSource.
 *  4. Else throw [CameraError.NoCameraAvailable].
 */
class CameraSourceSelector(
    @ApplicationContext private val appContext: Context,
    private val camera2Enumerator: Camera2Enumerator,
    private val uvcEnumerator: UvcEnumerator,
) {
    /** Enumerate all currently-available sources without opening any of them. */
    suspend fun enumerateAll(): CameraInventory {
        // Keeps only the matching capability subtype; any other entry from an enumerator is
        // dropped.
        val builtin = camera2Enumerator.enumerate().filterIsInstance<CameraCapability.Builtin>()
        val uvc = uvcEnumerator.enumerate().filterIsInstance<CameraCapability.Uvc>()
        return CameraInventory(builtin = builtin, uvc = uvc)
    }

    /**
     * Pick the preferred source. Returns the first [CameraSource] that should be
     * used per the rules above. Throws [CameraError.NoCameraAvailable] if none.
     */
    suspend fun select(): CameraSource {
        // Enumerates again on every call with nothing cached, so devices attached between calls
        // are seen.
        val inventory = enumerateAll()

        // Rule 1: UVC-only device takes precedence.
        inventory.uvc.firstOrNull { VidPidWhitelist.isUvcOnly(it) }?.let { capability ->
            return UvcSource(appContext, capability)
        }

        // Rule 2: built-in Camera2 — prefer back lens, fall back to front.
        val camera2Pick = inventory.builtin.minByOrNull { capability ->
            capability.lensFacing.preferenceOrder()
        }
        // minByOrNull keeps the first of equal minima, so among two back lenses the earlier one
        // wins. It is null only when no built-in camera was found.
        if (camera2Pick != null) {
            return Camera2Source(appContext, camera2Pick)
        }

        // Rule 3: any UVC.
        inventory.uvc.firstOrNull()?.let { capability ->
            return UvcSource(appContext, capability)
        }

        // Reached only when both lists are empty.
        throw CameraError.NoCameraAvailable
    }

    // BACK < FRONT < EXTERNAL < UNKNOWN by lens ordering
    private fun LensFacing.preferenceOrder(): Int = when (this) {
        // Lower wins. EXTERNAL and UNKNOWN lenses still beat any UVC device that is not
        // whitelisted.
        LensFacing.BACK -> 0
        LensFacing.FRONT -> 1
        LensFacing.EXTERNAL -> 2
        LensFacing.UNKNOWN -> 3
    }
}
