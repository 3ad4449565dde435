package ng.mimu.player

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * PlayerAnalytics — the player-facing Firebase Analytics layer.
 *
 * FAILURE POSTURE: never crashes the app. Calls are no-ops while no
 * [FirebaseAnalytics] instance is set, and every Analytics call is wrapped.
 */
object PlayerAnalytics {

    /**
     * While this is null, every method returns before touching Analytics.
     */
    private var fa: FirebaseAnalytics? = null

    fun init(context: Context) {
        fa = try { FirebaseAnalytics.getInstance(context) } catch (_: Throwable) { null }
    }

    /** Screen navigation signal, stored as the "screen_id" user property. */
    fun setScreen(screenId: String) {
        val a = fa ?: return
        // Throwable is caught so an Analytics failure never reaches the caller.
        try { a.setUserProperty("screen_id", screenId) } catch (_: Throwable) {}
    }

    /** General-purpose event emission. */
    fun log(event: String, params: Map<String, Any?> = emptyMap()) {
        val a = fa ?: return
        val bundle = Bundle()
        for ((k, v) in params) {
            // Int and Boolean values are stored as Long, with true becoming 1 and false 0. Other
            // non-null values are stored as their toString(). Null values are dropped.
            when (v) {
                is String -> bundle.putString(k, v)
                is Int -> bundle.putLong(k, v.toLong())
                is Long -> bundle.putLong(k, v)
                is Double -> bundle.putDouble(k, v)
                is Boolean -> bundle.putLong(k, if (v) 1L else 0L)
                else -> v?.let { bundle.putString(k, it.toString()) }
            }
        }
        try { a.logEvent(event, bundle) } catch (_: Throwable) {}
    }

}
