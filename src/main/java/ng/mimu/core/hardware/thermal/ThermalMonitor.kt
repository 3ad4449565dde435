package ng.mimu.core.hardware.thermal

import java.util.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Polls [ThermalZoneReader] and [AndroidThermalStatusProvider] (via [takeReading])
 * every [pollIntervalMs], emitting each [ThermalReading] onto [readings] and
 * appending to a bounded, size-capped history. This class only observes; it never
 * acts on the readings.
 *
 * The readers are injected; the clock and history capacity can be injected through
 * the secondary constructor. The initial [ThermalReading.unknown] value is stamped
 * with the default system clock.
 */
class ThermalMonitor(
    private val zoneReader: ThermalZoneReader,
    private val statusProvider: AndroidThermalStatusProvider,
) {

    private var clock: () -> Long = { System.currentTimeMillis() }

    private val pollIntervalMs: Long = DEFAULT_POLL_INTERVAL_MS

    private var historyCapacity: Int = DEFAULT_HISTORY_CAPACITY

    /**
     * This runs during construction, before the secondary constructor replaces clock, so the first
     * stamp always comes from the system clock.
     */
    private val _readings = MutableStateFlow(ThermalReading.unknown(clock()))

    /** The most recent reading ([ThermalReading.unknown] until the first poll completes). */
    val readings: StateFlow<ThermalReading> = _readings.asStateFlow()

    private val historyLock = Any()
    /**
     * The argument only presizes the deque. The cap is enforced in emit, which reads
     * historyCapacity after the secondary constructor may have changed it.
     */
    private val history = ArrayDeque<ThermalReading>(historyCapacity)

    constructor(
        zoneReader: ThermalZoneReader,
        statusProvider: AndroidThermalStatusProvider,
        clock: () -> Long,
        historyCapacity: Int = DEFAULT_HISTORY_CAPACITY,
    ) : this(zoneReader, statusProvider) {
        this.clock = clock
        this.historyCapacity = historyCapacity
    }

    /**
     * Launches the polling loop on [scope] and records an immediate first reading
     * before the first delay, so [readings] stops being [ThermalReading.unknown]
     * promptly rather than only after one full [pollIntervalMs] elapses. Cancelling
     * [scope] or the returned [Job] stops the loop.
     */
    fun start(scope: CoroutineScope): Job = scope.launch {
        emit(takeReading())
        while (isActive) {
            // delay is a cancellation point, so cancellation ends the loop here as well as at the
            // isActive check.
            delay(pollIntervalMs)
            emit(takeReading())
        }
    }

    /**
     * Size-capped reading history, oldest first. Bounded at [historyCapacity] entries.
     */
    fun history(): List<ThermalReading> = synchronized(historyLock) { history.toList() }

    /**
     * One synchronous poll: reads all zones (an empty map if that read fails) and
     * the Android status, and combines them into one [ThermalReading].
     */
    internal fun takeReading(): ThermalReading {
        val perZone = runCatching { zoneReader.readAll() }.getOrDefault(emptyMap())
        // With no readable zones this is NaN, which classify maps to UNKNOWN.
        val maxZone = perZone.values.maxOrNull() ?: Float.NaN
        val androidStatus = statusProvider.read()
            ?.let { AndroidThermalStatus.Reported(it) }
            ?: AndroidThermalStatus.Unavailable
        return ThermalReading(
            maxZoneTempCelsius = maxZone,
            perZone = perZone,
            androidStatus = androidStatus,
            level = classify(maxZone),
            capturedAt = clock(),
        )
    }

    private fun emit(reading: ThermalReading) {
        // The StateFlow is updated before history, so history() can briefly lack the reading that
        // readings already shows.
        _readings.value = reading
        synchronized(historyLock) {
            history.addLast(reading)
            // This trims after every add, so the size never stays above historyCapacity. A
            // capacity of 0 keeps history empty.
            while (history.size > historyCapacity) {
                history.removeFirst()
            }
        }
    }

    /**
     * NaN must be tested first: every comparison with NaN is false, so it would otherwise fall
     * through to NORMAL. Both thresholds are inclusive, so 79.9 is NORMAL, 80 is WARM and 90 is
     * CRITICAL.
     */
    private fun classify(maxZoneTempCelsius: Float): ThermalLevel = when {
        maxZoneTempCelsius.isNaN() -> ThermalLevel.UNKNOWN
        maxZoneTempCelsius >= CRITICAL_THRESHOLD_C -> ThermalLevel.CRITICAL
        maxZoneTempCelsius >= WARM_THRESHOLD_C -> ThermalLevel.WARM
        else -> ThermalLevel.NORMAL
    }

    companion object {
        const val DEFAULT_POLL_INTERVAL_MS: Long = 10_000L

        /** 30 samples at the ~10s cadence == ~5 minutes of recent thermal history. */
        const val DEFAULT_HISTORY_CAPACITY: Int = 30

        const val WARM_THRESHOLD_C: Float = 80f
        const val CRITICAL_THRESHOLD_C: Float = 90f
    }
}
