package ng.mimu.core.playback.audio

/**
 * Resolved device-local audio config. The sync path projects its generated
 * `AudioConfigDto` (plain ints, quiet hours as minutes since midnight) into
 * this, so the policy never depends on network DTOs.
 */
data class AudioConfig(
    val audioEnabled: Boolean,
    val volume0to100: Int,
    val quietHours: QuietHours?,
) {
    /**
     * Construction throws IllegalArgumentException outside 0..100, which is why toAudioConfig
     * clamps the DTO value before building one.
     */
    init {
        require(volume0to100 in 0..100) { "volume must be 0..100, was $volume0to100" }
    }

    companion object
}
