/*
 * Launches DemoPlaybackActivity under Robolectric. It checks that the player plays the bundled
 * demo assets in order, repeats the whole list and has volume 0, while the Mimuads badge text is
 * on screen.
 */
package ng.mimu.player

import androidx.media3.common.Player
import ng.mimu.core.playback.registerPassThroughDecoders
import ng.mimu.stubs.host.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DemoPlaybackActivityTest {

    @Test
    fun playsTheTwoBundledClipsLoopedAndMutedUnderTheBrandBadge() {
        // Registered before the activity builds its player, so the bundled video can be decoded
        // under Robolectric.
        registerPassThroughDecoders()
        val host = AndroidHost(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(DemoPlaybackActivity::class.java).setup()
        val player = controller.get().player!!

        // The first clip is decoded from the bundled asset and playing, the badge drawn over it.
        assertTrue(host.run(20_000, controller.get()) {
            // A video width of 64 shows that a frame format was read from the asset.
            player.isPlaying && player.videoFormat?.width == 64 && "Mimuads" in host.texts(controller.get())
        })
        assertEquals(
            DemoPlaybackActivity.DEMO_ASSETS,
            (0 until player.mediaItemCount).map { player.getMediaItemAt(it).localConfiguration!!.uri.toString() },
        )
        assertEquals(Player.REPEAT_MODE_ALL, player.repeatMode)
        assertEquals(0f, player.volume)
        controller.pause().stop().destroy()
        host.shutdown()
    }
}
