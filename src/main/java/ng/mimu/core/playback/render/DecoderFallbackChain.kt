/*
 * Supplies a Media3 codec selector that reorders the decoders Media3 reports for a format, so
 * hardware-accelerated decoders are tried before software ones.
 */
package ng.mimu.core.playback.render

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

object DecoderFallbackChain {

    /**
     * Builds a MediaCodecSelector that lists hardware decoders first,
     * followed by software decoders.
     */
    @OptIn(UnstableApi::class)
    fun create(): MediaCodecSelector {
        // This runs on each decoder query, and an empty decoder list gives an empty result.
        return MediaCodecSelector { mimeType, requiresSecureDecoder, requiresTunnelingDecoder ->
            val decoderInfos = MediaCodecUtil.getDecoderInfos(
                mimeType,
                requiresSecureDecoder,
                requiresTunnelingDecoder,
            )
            // Partition keeps each group's original order, so the platform's ranking holds within
            // the hardware decoders and within the software ones.
            val (hw, sw) = decoderInfos.partition { it.hardwareAccelerated }
            // Hardware first, software fallback.
            ArrayList<MediaCodecInfo>(decoderInfos.size).apply {
                addAll(hw)
                addAll(sw)
            }
        }
    }
}
