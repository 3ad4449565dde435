package ng.mimu.core.playback.render

import kotlin.math.absoluteValue

object AspectRatioGate {

    sealed interface Result {
        object Match : Result
        data class Mismatch(
            val expected: AspectRatio,
            val actual: AspectRatio,
            val deltaPercent: Float,
        ) : Result
    }

    /**
     * Compare creative's intrinsic aspect ratio against the screen's configured value.
     * Returns Match if the relative difference, in percent, is <= tolerancePercent.
     */
    fun check(
        screenAspect: AspectRatio,
        creativeAspect: AspectRatio,
        tolerancePercent: Float,
    ): Result {
        val expectedRatio = screenAspect.ratio
        val actualRatio = creativeAspect.ratio
        // Delta is relative to the screen ratio. For example, screen 1.778 against creative 1.75
        // gives about 1.57%, which matches at tolerance 2.
        val deltaPercent = ((actualRatio - expectedRatio).absoluteValue / expectedRatio) * 100f
        return if (deltaPercent <= tolerancePercent) Result.Match
        else Result.Mismatch(screenAspect, creativeAspect, deltaPercent)
    }
}
