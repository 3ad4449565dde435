package ng.mimu.player.vision

import android.content.Context
import android.content.SharedPreferences
import ng.mimu.core.sync.api.models.PatternRow
import org.json.JSONObject

/**
 * Learns running averages per day-of-week and hour-of-day bucket.
 *
 * Storage is a compact JSON object keyed by "dayOfWeek * 24 + hourBlock".
 * Each value is a nested object with running means and observation count.
 */
class VisionPatternStore(context: Context) {

  private val prefs: SharedPreferences =
      context.getSharedPreferences("vision_patterns", Context.MODE_PRIVATE)

  /**
   * Hour must stay within 0..23: allPatternRows splits the key back with /24 and %24, so day 1
   * hour 0 and day 0 hour 24 both map to 24. Day 2, hour 5 gives 53.
   */
  private fun key(day: Int, hour: Int): Int = day * 24 + hour

  /** Returns the stored bucket for [day] and [hour], or null if none was recorded. */
  @Synchronized
  fun bucket(day: Int, hour: Int): Bucket? {
    val root = load()
    val obj = root.optJSONObject("${key(day, hour)}") ?: return null
    return Bucket(
        dayOfWeek = day,
        hourBlock = hour,
        meanPedestrian = obj.optDouble("p", 0.0).toFloat(),
        meanAttentive = obj.optDouble("a", 0.0).toFloat(),
        meanDensity = obj.optDouble("d", 0.0).toFloat(),
        observationCount = obj.optInt("n", 0),
    )
  }

  /**
   * Record an observation, incrementally updating the running means.
   * [pedestrian] and [attentive] are raw counts.
   */
  @Synchronized
  fun record(day: Int, hour: Int, pedestrian: Int, attentive: Int, density: Float): Bucket {
    val root = load()
    val k = key(day, hour).toString()
    val obj = root.optJSONObject(k) ?: JSONObject()
    val n = obj.optInt("n", 0)
    val newN = n + 1
    val meanP = runningMean(obj.optDouble("p", 0.0), pedestrian.toDouble(), newN)
    val meanA = runningMean(obj.optDouble("a", 0.0), attentive.toDouble(), newN)
    val meanD = runningMean(obj.optDouble("d", 0.0), density.toDouble(), newN)
    obj.put("p", meanP)
    obj.put("a", meanA)
    obj.put("d", meanD)
    obj.put("n", newN)
    root.put(k, obj)
    prefs.edit().putString(KEY_BUCKETS, root.toString()).apply()
    return Bucket(day, hour, meanP.toFloat(), meanA.toFloat(), meanD.toFloat(), newN)
  }

  /** Returns a pattern row for every stored bucket. */
  @Synchronized
  fun allPatternRows(anomalyMultiplier: Float): List<PatternRow> {
    val root = load()
    val out = mutableListOf<PatternRow>()
    val names = root.keys()
    while (names.hasNext()) {
      val k = names.next()
      // Keys that are not integers are skipped, not treated as errors.
      val idx = k.toIntOrNull() ?: continue
      val obj = root.optJSONObject(k) ?: continue
      // Pedestrian and attentive means are truncated toward zero, so 2.9 is reported as 2.
      out += PatternRow(
        dayOfWeek = idx / 24,
        hourBlock = idx % 24,
        typicalPedestrianCount = obj.optDouble("p", 0.0).toInt(),
        typicalAttentiveCount = obj.optDouble("a", 0.0).toInt(),
        typicalCrowdDensityScore = obj.optDouble("d", 0.0).toFloat(),
        anomalyThresholdMultiplier = anomalyMultiplier,
        observationCount = obj.optInt("n", 0),
      )
    }
    return out
  }

  /**
   * Incremental mean with n already counting x. From old 4, x 10, n 3 the result is 4 + 6/3 = 6.
   * At n = 1 the result is x, so the 0.0 default never skews a new bucket.
   */
  private fun runningMean(old: Double, x: Double, n: Int): Double =
      old + (x - old) / n.toDouble()

  /**
   * Any parse failure yields an empty object, so the next record overwrites every stored bucket.
   */
  private fun load(): JSONObject = try {
    JSONObject(prefs.getString(KEY_BUCKETS, "{}") ?: "{}")
  } catch (e: Throwable) {
    JSONObject()
  }

  companion object {
    private const val KEY_BUCKETS = "buckets_json"
  }

  data class Bucket(
      val dayOfWeek: Int,
      val hourBlock: Int,
      val meanPedestrian: Float,
      val meanAttentive: Float,
      val meanDensity: Float,
      val observationCount: Int,
  )
}
