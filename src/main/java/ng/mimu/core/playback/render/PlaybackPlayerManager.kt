package ng.mimu.core.playback.render

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import ng.mimu.core.monitoring.StructuredLogger
import ng.mimu.core.playback.audio.AudioPolicy
import ng.mimu.core.playback.models.Creative
import timber.log.Timber

/**
 * Owns the single ExoPlayer instance and the per-creative play handshake.
 *
 * Threading: player access happens on the main thread; calls from other
 * threads are posted to the main looper. The pending-end queue is an
 * unsynchronized `ArrayDeque` that is only mutated on the main thread.
 */
class PlaybackPlayerManager(
    private val appContext: Context,
    private val logger: StructuredLogger,
    private val audioPolicy: AudioPolicy,
) {

    private class Pending(
        val creativeId: String,
        val cont: CancellableContinuation<PlaybackOutcome>,
        val startedAtMs: Long,
        /**
         * Time from the media-item transition to the first rendered frame of
         * this creative, in ms. Null when no gap was measured.
         */
        var transitionInGapMs: Long?,
    )

    @Volatile private var player: ExoPlayer? = null
    @Volatile private var attachedSurface: Surface? = null

    /** Builds the MediaCodecSelector handed to the renderers factory. */
    internal val mediaCodecSelectorFactory: () -> MediaCodecSelector =
        { DecoderFallbackChain.create() }

    /** Cleared whenever the player's media item is replaced or the current play is aborted. */
    @Volatile private var preloadedCreativeId: String? = null

    /**
     * One entry per in-flight [play] continuation, in playback order. The
     * front entry is the creative currently playing.
     */
    private val pendingEnds = ArrayDeque<Pending>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Set at each media-item transition; consumed on the first render of
     *  the new creative to compute the transition gap. */
    @Volatile private var lastTransitionAtNanos: Long = 0L

    /** Id of the most recently *completed* (ended/errored/aborted) creative —
     *  the `from` side of the next transition. */
    @Volatile private var lastCompletedCreativeId: String? = null

    /**
     * Carries the in-transition gap measured for the *next* creative to start.
     * A gap can be measured while no pending entry exists, so it is parked
     * here and stamped onto the following [play]'s pending record. [play]
     * clears it once consumed.
     */
    @Volatile private var pendingTransitionGapMs: Long? = null

    /**
     * The extra buffer lets tryEmit succeed without a collector keeping pace.
     */
    private val _transitions = MutableSharedFlow<TransitionEvent>(
        replay = 0,
        extraBufferCapacity = 16,
    )
    /** Hot stream of measured transition gaps (AV-sync diagnostic). */
    val transitionEvents: SharedFlow<TransitionEvent> = _transitions.asSharedFlow()

    fun start() {
        runOnMainBlocking {
            // Calling start again is a no-op while a player exists.
            if (player != null) return@runOnMainBlocking
            // Renderers use the selector from [mediaCodecSelectorFactory] with
            // decoder fallback enabled, so a failed decoder init moves on to
            // the next candidate decoder.
            val renderersFactory = DefaultRenderersFactory(appContext)
                .setMediaCodecSelector(mediaCodecSelectorFactory())
                .setEnableDecoderFallback(true)
            val exo = ExoPlayer.Builder(appContext, renderersFactory).build().apply {
                repeatMode = Player.REPEAT_MODE_OFF
            }
            // The volume is set by AudioPolicy, here and again as each item starts.
            audioPolicy.apply(exo)
            exo.addListener(playerListener)
            // A surface attached before start is applied to the new player here.
            attachedSurface?.let { exo.setVideoSurface(it) }
            // The player is published only after its listener and surface are wired.
            player = exo
        }
    }

    /**
     * Attach (non-null) or detach (null) the Surface to render into.
     * Blocks until the main thread has applied the change, so attach/detach
     * calls land in the order they were made.
     */
    fun attachSurface(surface: Surface?) {
        runOnMainBlocking {
            attachedSurface = surface
            player?.setVideoSurface(surface)
            // Pause while detached, resume once a surface is attached again.
            val p = player
            if (surface == null) p?.pause() else p?.play()
            Timber.i("attachSurface: surface=%s valid=%s player=%s", surface, surface?.isValid, if (p != null) "ready" else "null")
        }
    }

    fun release() {
        runOnMainBlocking {
            player?.removeListener(playerListener)
            player?.release()
            player = null
            // Drain any pending continuations rather than leaking them.
            while (pendingEnds.isNotEmpty()) {
                // Each continuation that is still active resumes with "released", so no caller
                // stays suspended.
                val p = pendingEnds.pollFirst() ?: break
                if (p.cont.isActive) {
                    p.cont.resume(PlaybackOutcome(durationMs = 0L, transitionInGapMs = null, error = "released"))
                }
            }
        }
    }

    /**
     * Play a single creative via ExoPlayer; returns when it ends, errors,
     * is aborted, or the player is released.
     */
    suspend fun play(creative: Creative): PlaybackOutcome {
        return suspendCancellableCoroutine { cont ->
            runOnMain {
                val exo = player
                if (exo == null) {
                    // Resolves at once when start has not run or the player was released, so the
                    // caller never waits on a missing player.
                    cont.resume(PlaybackOutcome(durationMs = 0L, transitionInGapMs = null, error = "not_started"))
                    return@runOnMain
                }
                val item = MediaItem.fromUri(File(creative.filePath).toURI().toString())
                exo.setMediaItem(item)
                preloadedCreativeId = null
                // Attach a gap that was measured before this pending existed.
                val transitionInGapMs = pendingTransitionGapMs
                pendingTransitionGapMs = null
                // The entry is queued before prepare and play, so listener callbacks caused by
                // them find it at the front.
                pendingEnds.add(
                    Pending(
                        creativeId = creative.id,
                        cont = cont,
                        startedAtMs = System.currentTimeMillis(),
                        transitionInGapMs = transitionInGapMs,
                    ),
                )
                exo.prepare()
                audioPolicy.apply(exo)
                exo.play()
            }
            // A cancelled play leaves the queue, so the next end or abort resolves the next play.
            // Installed after the entry is queued (or posted), so the removal always runs later.
            cont.invokeOnCancellation { runOnMain { pendingEnds.removeIf { it.cont === cont } } }
        }
    }

    /**
     * Present a carousel: each component's file is shown in order for its
     * dwell time (at least one second). Components whose file is missing are
     * skipped. A creative without components is played through [play].
     *
     * Frame advance + dwell are driven from the caller's coroutine via
     * [setAndPlayOnMain] hops, leaving the main looper free between frames.
     */
    suspend fun playCarousel(creative: Creative): PlaybackOutcome {
        val frames = creative.components
        if (frames.isEmpty()) return play(creative)
        val startedAtMs = System.currentTimeMillis()
        var shown = 0
        // Each dwell is at least one second, so a dwell of 0 or -3 waits 1000 ms and a dwell of 5
        // waits 5000 ms.
        for (frame in frames) {
            val file = File(frame.filePath)
            if (!file.exists()) {
                Timber.w("carousel %s: frame %s missing on disk, skipping", creative.id, frame.id)
                continue
            }
            // This does not wait for the main thread, so a frame's dwell can begin before its item
            // is prepared.
            setAndPlayOnMain(file)
            shown++
            delay(frame.dwellSeconds.coerceAtLeast(1) * 1000L)
        }
        // Stop the player so the last frame isn't left loaded.
        runOnMain { player?.stop() }
        // Reached when every component's file was missing, so nothing was shown.
        if (shown == 0) {
            return PlaybackOutcome(
                durationMs = 0L,
                transitionInGapMs = null,
                error = "carousel_no_frames",
            )
        }
        // Wall-clock time from the start of the carousel, covering every dwell plus the time spent
        // checking files.
        return PlaybackOutcome(
            durationMs = System.currentTimeMillis() - startedAtMs,
            transitionInGapMs = null,
            error = null,
        )
    }

    /** Swap the player's current item to the given file and start playing it.
     *  Off-main callers hop onto main without waiting for the hop to run. */
    private fun setAndPlayOnMain(file: File) {
        runOnMain {
            val exo = player ?: return@runOnMain
            preloadedCreativeId = null
            exo.setMediaItem(MediaItem.fromUri(file.toURI().toString()))
            exo.prepare()
            audioPolicy.apply(exo)
            exo.play()
        }
    }

    /**
     * Abort the currently-playing creative if any. Resolves the in-flight
     * play's continuation with an `aborted_mid_play` error.
     *
     * Returns true if there was an active play to abort.
     */
    fun abortCurrent(): Boolean {
        var aborted = false
        runOnMainBlocking {
            preloadedCreativeId = null
            // Only the front entry is resolved; later queued plays stay pending.
            val front = pendingEnds.peekFirst()
            if (front != null) {
                resolveFrontPending(error = "aborted_mid_play")
                aborted = true
            }
            // The player itself is not stopped here.
        }
        return aborted
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            if (state == Player.STATE_ENDED) resolveFrontPending(error = null)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Replacing the item with setMediaItem reports a different reason, so only automatic
            // advances start a gap window or end a pending play here.
            if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) return
            // Record the hop boundary; the first rendered frame of the new
            // item closes the window and gives the gap in ms.
            lastTransitionAtNanos = System.nanoTime()
            // An automatic transition also ends the front pending play.
            resolveFrontPending(error = null)
        }

        // A null message is reported as "unknown".
        override fun onPlayerError(error: PlaybackException) {
            // Resolve rather than orphan, so the waiting play() continuation
            // wakes up instead of hanging on a failed creative.
            resolveFrontPending(error = error.message ?: "unknown")
        }

        override fun onRenderedFirstFrame() {
            // Measure the gap between the last auto transition and the first
            // frame rendered after it.
            if (lastTransitionAtNanos > 0L) {
                // Integer division truncates to whole milliseconds, e.g. 45_300_000 ns gives 45
                // ms.
                val gapMs = (System.nanoTime() - lastTransitionAtNanos) / 1_000_000L
                // Zero means no window is open, so only the first frame after each auto transition
                // is measured.
                lastTransitionAtNanos = 0L
                // tryEmit never suspends the main thread. With replay 0 the event is lost if
                // nobody is collecting, and it is also dropped once 16 events are waiting on slow
                // collectors.
                _transitions.tryEmit(
                    TransitionEvent(
                        gapMs = gapMs,
                        fromCreativeId = lastCompletedCreativeId,
                        toCreativeId = pendingEnds.firstOrNull()?.creativeId.orEmpty(),
                        atMs = System.currentTimeMillis(),
                    ),
                )
                logger.info(
                    "playback.transition",
                    mapOf(
                        "gap_ms" to gapMs,
                        "from" to (lastCompletedCreativeId.orEmpty()),
                        "to" to (pendingEnds.firstOrNull()?.creativeId.orEmpty()),
                    ),
                )
                // Stamp the gap on the front pending, or park it for the next play().
                val front = pendingEnds.firstOrNull()
                // The finished creative was already polled at the transition, so the front entry
                // here is the one that just rendered.
                if (front != null) front.transitionInGapMs = gapMs
                else pendingTransitionGapMs = gapMs
            }
        }
    }

    private fun resolveFrontPending(error: String?) {
        // An empty queue makes this a no-op, so lastCompletedCreativeId keeps its previous value.
        val p = pendingEnds.pollFirst() ?: return
        // Record the completed creative as the `from` of the next transition.
        lastCompletedCreativeId = p.creativeId
        // A play cancelled before its removal ran is still dequeued and still recorded as the last
        // completed creative; only the resume is skipped.
        if (!p.cont.isActive) return
        p.cont.resume(
            PlaybackOutcome(
                durationMs = System.currentTimeMillis() - p.startedAtMs,
                transitionInGapMs = p.transitionInGapMs,
                error = error,
            ),
        )
    }

    /**
     * On the main thread the block runs synchronously, before this returns; elsewhere it runs
     * later.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    /**
     * Synchronous variant of [runOnMain] for paths where the caller needs the
     * main-thread block to have completed before it returns. Off the main
     * thread it posts the block and waits on a latch.
     */
    private fun runOnMainBlocking(block: () -> Unit) {
        // Running the block inline on the main thread is required here: posting it and then
        // awaiting the latch from the main thread would wait forever, because the posted block
        // could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            val latch = java.util.concurrent.CountDownLatch(1)
            mainHandler.post {
                // The finally counts the latch down even if the block throws, so a caller waiting
                // off the main thread is never left blocked.
                try { block() } finally { latch.countDown() }
            }
            // Once this returns, everything the block wrote (for example `aborted` in
            // abortCurrent) is visible to the caller, because countDown happens-before a
            // successful await.
            latch.await()
        }
    }

    companion object
}
