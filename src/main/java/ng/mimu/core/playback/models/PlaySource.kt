package ng.mimu.core.playback.models

/**
 * Where a play's decision came from, in the decision chain's order. Stored lower-cased as the
 * play's source in play_queue.
 */
enum class PlaySource {
    HOST_PROMO,
    SCHEDULE,
    HINTS,
    SERVER,
    HOUSE_AD,
    FALLBACK,
}
