package ng.mimu.core.hardware.thermal

import android.content.Context
import android.os.PowerManager

/**
 * Real, on-device [AndroidThermalStatusProvider] backed by
 * `PowerManager.getCurrentThermalStatus()`. Any failure of that call is reported
 * as null.
 */
class PowerManagerThermalStatusProvider(
    context: Context,
) : AndroidThermalStatusProvider {

    val pm: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    override fun read(): Int? {
        // runCatching catches any Throwable, so a failing platform call comes back as null instead
        // of propagating.
        return runCatching { pm.currentThermalStatus }.getOrNull()
    }
}
