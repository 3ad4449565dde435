package ng.mimu.core.monitoring

/**
 * Compact, single-line structured log emitter in the form
 * `event=<short_string> key=value ...`.
 */
interface StructuredLogger {
    fun info(event: String, tags: Map<String, Any?> = emptyMap())
    fun warn(event: String, tags: Map<String, Any?> = emptyMap(), error: Throwable? = null)
    /**
     * Unlike info and warn, error has no default for tags, so callers must always pass a map.
     */
    fun error(event: String, tags: Map<String, Any?>, error: Throwable? = null)
}
