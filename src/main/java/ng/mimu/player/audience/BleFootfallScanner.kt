package ng.mimu.player.audience

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import androidx.core.content.ContextCompat
import java.security.MessageDigest
import java.security.SecureRandom
import ng.mimu.core.monitoring.StructuredLogger

/**
 * Passive BLE footfall measurement.
 *
 * A window is open for the duration of each play. During a window we collect coarse,
 * *privacy-hashed* sightings of nearby peripherals and reduce them to a [BleReachAggregate].
 *
 *  - If BLE isn't permitted, the adapter is off, or the hardware lacks BLE, [isUsable] returns
 *    false and no scan is started.
 *  - Passive only, `SCAN_MODE_LOW_POWER`: no connections, no GATT.
 *  - Addresses are hashed with a per-instance salt and discarded; only aggregates are returned.
 *  - A [SecurityException] when starting the scan is logged, not rethrown.
 */
class BleFootfallScanner(
    private val appContext: Context,
    private val logger: StructuredLogger,
) {
    /**
     * Null when the BLUETOOTH_SERVICE lookup gives no BluetoothManager; every later check then
     * treats BLE as off.
     */
    private val adapter: BluetoothAdapter? by lazy {
        (appContext.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }

    // Per-instance salt so hashed peripheral identities are not globally joinable or reversible.
    private val salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    // One mutable window per open play. Guarded by `lock`.
    private class Obs(val firstMs: Long, var lastMs: Long, val firstRssi: Int, var lastRssi: Int, var sightings: Int)

    private class Window(val startMs: Long) {
        val devices = HashMap<String, Obs>()
    }

    private val lock = Any()
    /**
     * Replaced only under `lock`; handle and closeWindow also read it under `lock`.
     */
    @Volatile private var window: Window? = null

    private var scanner: BluetoothLeScanner? = null
    private var scanning = false

    /** True only when we hold scan permission, the adapter is on, and the device supports BLE. */
    fun isUsable(): Boolean =
        hasScanPermission() && adapter?.isEnabled == true && bleSupported()

    /** Ensure the low-power scan is running. No-op when unusable. */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun ensureScanning() {
        // Repeated openWindow calls keep the one running scan instead of starting another.
        if (scanning) return
        if (!isUsable()) {
            logger.info(
                "audience.ble.unavailable",
                mapOf(
                    "has_permission" to hasScanPermission(),
                    "adapter_on" to (adapter?.isEnabled == true),
                    "ble_supported" to bleSupported(),
                )
            )
            return
        }
        // A null scanner returns without logging and leaves `scanning` false, so the next call
        // tries again.
        val s = adapter?.bluetoothLeScanner ?: return
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER) // battery-conscious, passive
            .build()
        try {
            // An empty filter list reports every advertiser in range.
            s.startScan(emptyList(), settings, callback)
            // Set only after startScan returns, so a SecurityException leaves `scanning` false and
            // a later call retries.
            scanner = s
            scanning = true
            logger.info("audience.ble.scan_started")
        } catch (se: SecurityException) {
            logger.warn("audience.ble.scan_permission_denied", error = se)
        }
    }

    /** Open the accumulation window for a play. Starts the scanner if not already running. */
    fun openWindow() {
        ensureScanning()
        // A window left unclosed is replaced here and its sightings are lost.
        synchronized(lock) { window = Window(SystemClock.elapsedRealtime()) }
    }

    /** Close the window and return its aggregate. */
    @SuppressLint("MissingPermission")
    fun closeWindow(): BleReachAggregate {
        // Detach under the lock so no sighting lands in `w` while it is aggregated; aggregation
        // then runs outside the lock.
        val w = synchronized(lock) {
            val current = window
            window = null
            current
        } ?: return BleReachAggregate.EMPTY
        return aggregate(w, SystemClock.elapsedRealtime())
    }

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) = handle(result)
        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            results?.forEach { handle(it) }
        }
        override fun onScanFailed(errorCode: Int) {
            // Stop accruing; closing a window still works.
            scanning = false
            logger.warn("audience.ble.scan_failed", mapOf("error_code" to errorCode))
        }
    }

    @SuppressLint("MissingPermission")
    private fun handle(result: ScanResult?) {
        result ?: return
        // -85 dBm cut-off: a -90 reading is dropped, a -80 reading is kept.
        if (result.rssi < MIN_RSSI) return // range banding: discard sub-threshold (far band)
        // Any exception or null from reading the address drops the result.
        val address = runCatching { result.device?.address }.getOrNull() ?: return
        // Hash outside the lock so the digest does not hold up closeWindow.
        val key = hash(address)
        val now = SystemClock.elapsedRealtime()
        synchronized(lock) {
            // Non-local return from handle; the synchronized block still releases the lock.
            val w = window ?: return // no play in progress — ignore ambient sightings
            val obs = w.devices[key]
            if (obs == null) {
                w.devices[key] = Obs(now, now, result.rssi, result.rssi, 1)
            } else {
                obs.lastMs = now
                obs.lastRssi = result.rssi
                obs.sightings++
            }
        }
    }

    /** Reduce a closed window to its summary. */
    private fun aggregate(w: Window, endMs: Long): BleReachAggregate {
        val devices = w.devices.values
        // A window with no sightings returns EMPTY whatever its length.
        if (devices.isEmpty()) return BleReachAggregate.EMPTY
        // At least 1 ms so windowSec is never zero.
        val windowMs = (endMs - w.startMs).coerceAtLeast(1L)
        val windowSec = windowMs / 1000f
        // Floor of one second: a 30 s window gives 0.5 min, a 0.2 s window counts as 1/60 min.
        val windowMin = (windowMs / 60_000f).coerceAtLeast(1f / 60f)

        // A device is present from its first sighting (clamped to the window start) until LINGER after
        // its last sighting (clamped to the window end).
        val starts = LongArray(devices.size)
        val ends = LongArray(devices.size)
        devices.forEachIndexed { i, o ->
            val start = o.firstMs.coerceAtLeast(w.startMs)
            // The lower clamp keeps every interval non-negative.
            val end = (o.lastMs + DEVICE_LINGER_MS).coerceAtMost(endMs).coerceAtLeast(start)
            starts[i] = start
            ends[i] = end
        }
        var dwellMs = 0L
        for (i in 0 until devices.size) {
            dwellMs += ends[i] - starts[i]
        }
        val dwellSeconds = dwellMs / 1000f
        // Example: 120 s of dwell in a 60 s window gives 2.0.
        val avgConcurrent = dwellSeconds / windowSec // avg simultaneously-present ≈ total dwell / window

        // Peak simultaneous presence via a sweep over the presence intervals.
        val events = ArrayList<Pair<Long, Int>>(devices.size * 2)
        for (i in 0 until devices.size) {
            events.add(starts[i] to 1)
            events.add(ends[i] to -1)
        }
        // With [0,5000] and [5000,9000], the -1 at 5000 comes first, so touching intervals give
        // peak 1, not 2.
        events.sortWith(compareBy({ it.first }, { it.second })) // ends before starts at the same instant
        var cur = 0
        var peak = 0
        for ((_, delta) in events) {
            cur += delta
            if (cur > peak) peak = cur
        }

        val arrivals = devices.size // each device arrives once per window
        // Counts only devices whose linger ran out before the window end.
        val departures = devices.count { (it.lastMs + DEVICE_LINGER_MS) < endMs }
        // Example: 10 arrivals and 4 departures in 0.5 min give 28/min.
        val turnoverPerMin = (arrivals + departures).toFloat() / windowMin

        val trended = devices.filter { it.sightings >= 2 }
        // Needs at least two sightings and a rise of 6 dBm or more from first to last reading.
        val approachRatio = if (trended.isEmpty()) 0f else trended.count { (it.lastRssi - it.firstRssi) >= 6 }.toFloat() / trended.size

        return BleReachAggregate(
            reachCount = devices.size,
            maxConcurrent = peak,
            avgConcurrent = avgConcurrent,
            dwellSeconds = dwellSeconds,
            turnoverPerMin = turnoverPerMin,
            approachRatio = approachRatio,
        )
    }

    /**
     * The salt lives only as long as this instance, so a new scanner gives the same device a
     * different key.
     */
    private fun hash(address: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        md.update(salt)
        md.update(address.toByteArray(Charsets.UTF_8))
        val bytes = md.digest()
        // Truncate to 8 bytes hex — collision-tolerant for aggregate-only use.
        return bytes.take(8).joinToString("") { "%02x".format(it) }
    }

    private fun bleSupported(): Boolean =
        appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    private fun hasScanPermission(): Boolean {
        // API 31+ checks BLUETOOTH_SCAN; earlier releases check ACCESS_FINE_LOCATION.
        val perm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Manifest.permission.BLUETOOTH_SCAN
        } else {
            Manifest.permission.ACCESS_FINE_LOCATION
        }
        return ContextCompat.checkSelfPermission(appContext, perm) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val MIN_RSSI = -85
        /**
         * A device stays present 6 s after its last sighting, capped at the window end.
         */
        private const val DEVICE_LINGER_MS = 6_000L
    }
}
