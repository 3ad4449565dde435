package ng.mimu.core.playback.audio

import androidx.media3.exoplayer.ExoPlayer
import java.time.LocalTime
import java.time.ZoneId

/**
 * Resolves the Media3 volume 0.0–1.0 and applies it to the [ExoPlayer].
 *
 * Precedence:
 *   audioEnabled=false → 0.0
 *   else in quiet hours → 0.0
 *   else volume0to100 / 100f
 *
 * The clock is injected; it defaults to the local time in the system zone.
 */
class AudioPolicy(
    private val configProvider: () -> AudioConfig,
    private val clock: () -> LocalTime = { LocalTime.now(ZoneId.systemDefault()) },
) {
    /** Effective player volume in [0f, 1f] for the current config + time. */
    fun effectiveVolume(): Float {
        val cfg = configProvider()
        // Disabled audio returns before the clock is read, so quiet hours have no effect while
        // audio is off.
        if (!cfg.audioEnabled) return 0f
        val quiet = cfg.quietHours
        if (quiet != null && quiet.contains(clock())) return 0f
        // Linear mapping: 35 gives 0.35f. The init check on AudioConfig keeps the result within
        // 0f..1f.
        return cfg.volume0to100 / 100f
    }

    /** Applies the resolved volume to the Media3 player. */
    fun apply(player: ExoPlayer) {
        player.volume = effectiveVolume()
    }
}
