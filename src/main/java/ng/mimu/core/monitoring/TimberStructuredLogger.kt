/*
 * Renders an event and its tags into a single line with format, then sends it to Timber at the
 * matching level. The throwable is attached only when one is given. Tags appear in the map's
 * iteration order, separated by single spaces.
 */
package ng.mimu.core.monitoring

import timber.log.Timber

class TimberStructuredLogger : StructuredLogger {
    override fun info(event: String, tags: Map<String, Any?>) {
        Timber.i(format(event, tags))
    }

    override fun warn(event: String, tags: Map<String, Any?>, error: Throwable?) {
        if (error != null) Timber.w(error, format(event, tags)) else Timber.w(format(event, tags))
    }

    override fun error(event: String, tags: Map<String, Any?>, error: Throwable?) {
        if (error != null) Timber.e(error, format(event, tags)) else Timber.e(format(event, tags))
    }

    fun format(event: String, tags: Map<String, Any?>): String {
        // With no tags the line is just event=<event>, with no trailing space.
        if (tags.isEmpty()) return "event=$event"
        val rendered = tags.entries.joinToString(" ") { (k, v) -> "$k=${renderValue(v)}" }
        return "event=$event $rendered"
    }

    fun renderValue(v: Any?): String {
        // A null value renders as an empty quoted string, so that tag prints as key="".
        if (v == null) return "\"\""
        val s = v.toString()
        // Quote values containing whitespace, `=`, or quote, escaping
        // embedded quotes and line breaks, so each pair stays on one line unambiguously.
        return if (s.any { it.isWhitespace() || it == '=' || it == '"' }) {
            "\"${s.replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n")}\""
        } else {
            s
        }
    }
}
