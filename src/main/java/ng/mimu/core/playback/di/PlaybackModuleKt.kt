@file:JvmName("PlaybackModuleKt")

package ng.mimu.core.playback.di

import java.time.LocalTime
import ng.mimu.core.playback.audio.AudioConfig
import ng.mimu.core.playback.audio.QuietHours
import ng.mimu.core.sync.api.models.AudioConfigDto

/**
 * Projects the generated [AudioConfigDto] (quiet hours as minutes since
 * midnight) into the plain [AudioConfig] the policy consumes.
 */
internal fun AudioConfigDto.toAudioConfig(): AudioConfig =
    AudioConfig(
        audioEnabled = enabled,
        volume0to100 = volume0to100.coerceIn(0, 100),
        quietHours = toQuietHours(),
    )

internal fun AudioConfigDto.toQuietHours(): QuietHours? {
    // Quiet hours need both ends. If either is null, the result is null and quiet hours are off.
    val s = quietHoursStartMinutes ?: return null
    val e = quietHoursEndMinutes ?: return null
    // 1439 is 23:59. Out-of-range values such as 1440 disable quiet hours instead of making
    // LocalTime.of throw.
    if (s !in 0..1439 || e !in 0..1439) return null
    // For example, 1350 becomes 22:30, since 1350 / 60 = 22 and 1350 % 60 = 30.
    return QuietHours(
        start = LocalTime.of(s / 60, s % 60),
        end = LocalTime.of(e / 60, e % 60),
    )
}
