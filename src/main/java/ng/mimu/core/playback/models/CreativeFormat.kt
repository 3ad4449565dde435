package ng.mimu.core.playback.models

/**
 * Media format of a creative, as the backend names it ("video", "image", "carousel").
 */
enum class CreativeFormat {
    VIDEO,
    IMAGE,
    CAROUSEL;

    companion object {
        /** Case-insensitive; an unknown name is played as a video. */
        fun fromString(value: String): CreativeFormat =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: VIDEO
    }
}
