/*
 * Checks that QuietHours contains its start and excludes its end, both for a daytime window and
 * for one that wraps past midnight. It also checks how synced start and end minutes become a
 * window.
 */
package ng.mimu.core.playback.audio

import java.time.LocalTime
import ng.mimu.core.playback.di.toQuietHours
import ng.mimu.core.sync.api.models.AudioConfigDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class QuietHoursTest {

    private fun at(h: Int, m: Int = 0) = LocalTime.of(h, m)

    @Test
    fun aDaytimeWindowHoldsFromItsStartUpToItsEnd() {
        val q = QuietHours(at(9), at(17))
        assertEquals(listOf(false, true, true, false), listOf(at(8, 59), at(9), at(16, 59), at(17)).map(q::contains))
    }

    @Test
    fun aWindowCrossingMidnightHoldsOnBothSidesOfIt() {
        val q = QuietHours(at(22, 30), at(6))
        assertEquals(
            listOf(false, true, true, true, false),
            listOf(at(22, 29), at(22, 30), at(0), at(5, 59), at(6)).map(q::contains),
        )
    }

    @Test
    fun theSyncedMinutesBecomeTheWindowAndOutOfRangeOrMissingEndsTurnItOff() {
        // 1350 minutes is 22:30 and 360 minutes is 06:00. A start of 1440, one past the last
        // minute of a day, gives null, and so does a missing end.
        assertEquals(QuietHours(at(22, 30), at(6)), AudioConfigDto(true, 50, 1350, 360).toQuietHours())
        assertNull(AudioConfigDto(true, 50, 1440, 360).toQuietHours())
        assertNull(AudioConfigDto(true, 50, 1350, null).toQuietHours())
    }
}
