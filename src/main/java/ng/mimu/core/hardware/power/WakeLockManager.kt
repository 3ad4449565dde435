package ng.mimu.core.hardware.power

/**
 * Wake-lock arbiter. Acquires a single PARTIAL_WAKE_LOCK when the first holder
 * needs it and releases it when the last holder is done. Each acquire is bounded
 * by the safety timeout. Thread-safe.
 */
class WakeLockManager(
    private val factory: WakeLockFactory,
    private val safetyTimeoutMs: Long = DEFAULT_SAFETY_TIMEOUT_MS,
    private val tag: String = DEFAULT_TAG,
) {
    private val lock = Any()
    private val holders = mutableSetOf<String>()
    private var handle: WakeLockHandle? = null

    /** Register a keep-awake interest; acquires the platform lock on the first interest. */
    fun acquire(key: String) {
        synchronized(lock) {
            // Holders is a set, so a key acquired twice is counted once and needs a single
            // release.
            val added = holders.add(key)
            // Only the first holder acquires, and later holders share that one timeout. With the
            // default of 2 h, the lock can lapse while holders remain.
            if (added && holders.size == 1) {
                // The handle is created once and then reused through each empty-to-busy cycle.
                handle = handle ?: factory.create(tag)
                handle!!.acquire(safetyTimeoutMs)
            }
        }
    }

    /** Withdraw the keep-awake interest; releases the platform lock when the last holder leaves. */
    fun release(key: String) {
        synchronized(lock) {
            val removed = holders.remove(key)
            if (removed && holders.isEmpty()) {
                // The handle is kept for reuse, and a lock that already timed out is skipped.
                handle?.takeIf { it.isHeld }?.release()
            }
        }
    }

    /** True while the platform lock is held. */
    val isHeld: Boolean get() = synchronized(lock) { handle?.isHeld == true }

    /** Snapshot of the current holder keys. */
    fun heldKeys(): Set<String> = synchronized(lock) { holders.toSet() }

    /**
     * The timeout default works out to 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    companion object {
        /** Wake-lock tag: "MimuPlayer::WakeLockManager". */
        const val DEFAULT_TAG = "MimuPlayer::WakeLockManager"

        /** Safety timeout: 2 h. Never unbounded. */
        const val DEFAULT_SAFETY_TIMEOUT_MS = 2L * 60L * 60L * 1000L  // 2 hours
    }
}
