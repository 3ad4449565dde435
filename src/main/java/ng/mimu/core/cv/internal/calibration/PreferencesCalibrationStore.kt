package ng.mimu.core.cv.internal.calibration

import android.content.Context
import android.content.SharedPreferences

import ng.mimu.core.cv.calibration.CalibrationFactor
import ng.mimu.core.cv.calibration.CalibrationStore

/** Reads the active [CalibrationFactor] from a small SharedPreferences file. The factor is loaded
 *  once at construction and cached in memory; [current] returns the cached value. */
class PreferencesCalibrationStore(context: Context) : CalibrationStore {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("cv_calibration", Context.MODE_PRIVATE)

    /**
     * Set only here, so current() keeps returning the factor read at construction; later writes to
     * the preferences file are not picked up by this instance.
     */
    @Volatile private var cached: CalibrationFactor = load()

    override fun current(): CalibrationFactor = cached

    /**
     * Without a stored "factor" key the result is IDENTITY; missing version or start time fall
     * back to 0.
     */
    fun load(): CalibrationFactor =
        if (!prefs.contains("factor")) CalibrationFactor.IDENTITY
        else CalibrationFactor(
            factor = prefs.getFloat("factor", 1.0f),
            version = prefs.getInt("version", 0),
            effectiveFromMs = prefs.getLong("effective_from_ms", 0L),
        )

    companion object
}
