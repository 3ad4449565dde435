package ng.mimu.core.hardware.thermal

import java.io.File

/**
 * Real, on-device implementation of [ThermalZoneReader]: walks
 * `/sys/class/thermal/thermal_zone*`, reading each zone's `temp` file (millidegrees
 * Celsius) and dividing by 1000. Zones are keyed by their `type` sysfs entry
 * (a driver-written label) when available, falling back to the zone directory's
 * own name (`thermal_zone7`) when `type` is missing, empty or unreadable. Readings
 * outside [VALID_RANGE] are dropped so one implausible sensor does not skew the
 * result.
 *
 * Failures are swallowed per zone (see [readZone]), so a single unreadable zone
 * file never fails the whole read. When the root directory does not exist,
 * [readAll] returns an empty map.
 *
 * [rootDir] can point at another directory instead of the real `/sys` tree; by default it is the
 * `mimu.thermal.root` system property, else `/sys/class/thermal`.
 */
class SysfsThermalZoneReader(
    val rootDir: File = File(System.getProperty("mimu.thermal.root", "/sys/class/thermal")),
) : ThermalZoneReader {

    override fun readAll(): Map<String, Float> {
        // A missing or unreadable root, or a null listing from an I/O error, all yield an empty
        // map.
        val zoneDirs = rootDir
            .takeIf { runCatching { it.exists() && it.isDirectory }.getOrDefault(false) }
            ?.listFiles { _, name -> name.startsWith("thermal_zone") }
            ?: return emptyMap()

        // Zones sharing a type label collapse to one entry. toMap keeps the last one, so the
        // listing order decides which survives.
        return zoneDirs.asSequence()
            .mapNotNull { readZone(it) }
            .filter { (_, celsius) -> celsius in VALID_RANGE }
            .toMap()
    }

    fun readZone(zoneDir: File): Pair<String, Float>? = runCatching {
        // For example, "45300" gives 45.3. Text that is not an integer makes toLong throw, which
        // drops the zone.
        val milliCelsius = File(zoneDir, "temp").readText().trim().toLong()
        val celsius = milliCelsius / 1000f
        // This is caught separately so a bad type file loses only the label, not the temperature.
        val typeLabel = runCatching { File(zoneDir, "type").readText().trim() }.getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?: zoneDir.name
        typeLabel to celsius
    }.getOrNull()

    companion object {
        val VALID_RANGE = -20f..150f
    }
}
