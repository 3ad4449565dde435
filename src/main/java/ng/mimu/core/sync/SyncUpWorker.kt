package ng.mimu.core.sync

import ng.mimu.core.database.entities.PlayQueue

/**
 * Anchored, either letter case, and only the hyphenated 8-4-4-4-12 form. Braces, spaces or missing
 * hyphens fail.
 */
val UUID_REGEX = Regex(
  "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$",
)

/**
 * A play is billable only if it is not a `house_ad` / `host_promo` slot, has positive
 * expected revenue and duration, and carries well-formed UUIDs for campaign, creative
 * and advertiser.
 */
fun playIsBillable(play: PlayQueue): Boolean {
  // Any one failed check makes the play unbillable, and zero revenue or zero duration counts as
  // failing.
  if (play.playSource == "house_ad" || play.playSource == "host_promo") return false
  if (play.expectedRevenueKobo <= 0) return false
  if (play.playDurationMs <= 0) return false
  if (!UUID_REGEX.matches(play.campaignId)) return false
  if (!UUID_REGEX.matches(play.creativeId)) return false
  if (!UUID_REGEX.matches(play.advertiserId)) return false
  return true
}
