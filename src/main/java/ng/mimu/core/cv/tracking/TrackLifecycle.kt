package ng.mimu.core.cv.tracking

/** A [Track]'s state: UNCONFIRMED until enough hits, LOST after misses, DELETED at the end. */
enum class TrackLifecycle { UNCONFIRMED, CONFIRMED, LOST, DELETED }
