package ng.mimu.core.sync

import ng.mimu.core.sync.api.models.PlayScheduleItem

/**
 * Orders schedule items by their scheduled time, earliest first.
 */
class ScheduledAtComparator : Comparator<PlayScheduleItem> {
  /**
   * Equal times return 0, so a stable sort such as sortedWith keeps their input order.
   */
  override fun compare(a: PlayScheduleItem, b: PlayScheduleItem): Int =
    compareValues(a.scheduledAt, b.scheduledAt)
}
