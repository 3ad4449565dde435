package ng.mimu.core.playback

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.view.Surface
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * Host set-up: an H.264 decoder that passes its input through, registered with Robolectric's
 * MediaCodec shadows so ExoPlayer renders the bundled clips.
 */
fun registerPassThroughDecoders() {
    val name = "test.passthrough.avc"
    ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(64_000, 64_000) { input, output -> output.put(input) })
    val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
        .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
        .setIsEncoder(false)
        .setProfileLevels(arrayOf(CodecProfileLevel().apply {
            profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel62
        }))
        .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
        .build()
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false).setCapabilities(caps).build()
    )
}

fun testSurface() = Surface(SurfaceTexture(1))

/** A bundled house-ad clip copied to [dest], standing for a downloaded creative. */
fun clip(context: Context, dest: File, asset: String = "house_clay_16x9.mp4"): File {
    dest.parentFile?.mkdirs()
    context.assets.open("fallback-content/$asset").use { input -> dest.outputStream().use { input.copyTo(it) } }
    return dest
}

/** Advances the looper clock in small steps, letting the player's threads work, until [done]. */
fun pumpUntil(timeoutMs: Long = 60_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "condition not reached in ${timeoutMs}ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(2)
    }
}

fun pumpFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    pumpUntil { System.currentTimeMillis() > end }
}
