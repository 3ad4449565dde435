// Stand-in for the parts of an Android device that Robolectric, the app's host here, leaves to
// its caller: the system server that creates a started service and connects its binder to the
// clients bound to it, the job scheduler that runs each scheduled job once it is due, the compositor
// that gives each SurfaceView a surface, a validated network, a built-in camera when the camera
// stand-in has frames, and the screen reader and remote that read and press what Compose shows.
// Not Android.
package ng.mimu.stubs.host

import android.app.Activity
import android.app.Application
import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.Surface
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import java.time.Instant
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap
import ng.mimu.core.cv.addCamera
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSurfaceView

class AndroidHost(private val app: Application) {
    /** The services this host has created, by class name. */
    val services = mutableMapOf<String, ServiceController<out Service>>()
    private val presented = Collections.newSetFromMap(WeakHashMap<SurfaceView, Boolean>())
    /** When this host first saw each scheduled job, by the app's clock; a job runs once. */
    private val jobsSeen = IdentityHashMap<JobInfo, Long>()
    private val jobsStarted = Collections.newSetFromMap(IdentityHashMap<JobInfo, Boolean>())

    init {
        // Frames come with the clock, as on a device; otherwise each frame that an endless
        // animation asks for moves the clock on at once and idling never ends.
        ShadowChoreographer.setPaused(true)
        // The main thread's frames first: Robolectric hands each vsync to the receiver that asked
        // first, and a player's own Choreographer thread made before this one would take them all.
        Choreographer.getInstance()
        // The host's network is up and validated (connectivity's own check), as work that needs a
        // connection requires.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        // The device's back camera, when the camera stand-in has frames for it to deliver.
        if (System.getProperty("mimu.camera.frames") != null) addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK)
    }

    /** Creates each newly started service once and hands its binder to every bound connection. */
    fun serveServices() {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedService ?: return
            val name = intent.component?.className ?: continue
            if (name in services) continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name, true, app.classLoader) as Class<Service>
            val service = Robolectric.buildService(type, intent).create().startCommand(0, 1)
            services[name] = service
            val binder = service.get().onBind(intent)
            shadow.setComponentNameAndServiceForBindService(intent.component, binder)
            shadow.boundServiceConnections.forEach { it.onServiceConnected(intent.component, binder) }
        }
    }

    /**
     * Starts each scheduled job whose latency has passed (the host's network is up, so a network
     * constraint holds) through its job service, created once. The job is left to its scheduler's
     * owner to drop once finished: WorkManager cancels it and schedules the next period itself.
     */
    fun runDueJobs() {
        val now = SystemClock.elapsedRealtime()
        for (job in app.getSystemService(JobScheduler::class.java)!!.allPendingJobs) {
            val seen = jobsSeen.getOrPut(job) { now }
            if (now - seen < job.minLatencyMillis || !jobsStarted.add(job)) continue
            val name = job.service.className
            val service = services.getOrPut(name) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name, true, app.classLoader) as Class<Service>).create()
            }.get() as JobService
            val cm = app.getSystemService(ConnectivityManager::class.java)!!
            service.onStartJob(
                JobParameters(null, null, job.id, job.extras, Bundle(), null, 0, false, false, false, null, null, cm.activeNetwork),
            )
        }
    }

    /** Gives each SurfaceView in [activity] that has none yet a real surface of the window's size. */
    fun presentSurfaces(activity: Activity) {
        views(activity.window.decorView).filterIsInstance<SurfaceView>().filter(presented::add).forEach { view ->
            val surface = Surface(SurfaceTexture(presented.size))
            val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
                override fun getSurface() = surface
            }
            shadowOf(view).fakeSurfaceHolder.callbacks.forEach {
                it.surfaceCreated(holder)
                it.surfaceChanged(holder, PixelFormat.RGBA_8888, view.width, view.height)
            }
        }
    }

    /**
     * Destroys the services this host created, then lets the frames still asked for run: Compose
     * keeps one dispatcher per thread across Robolectric environments, and a frame it waits for
     * that never comes would stall it in the next one.
     */
    fun shutdown() {
        services.values.forEach { it.destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** The texts and descriptions on screen, in the order Compose lays them out. */
    fun texts(activity: Activity): List<String> = nodes(activity).flatMap {
        it.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }.toList()

    /** Presses the element on screen whose text contains [label]. */
    fun click(activity: Activity, label: String) {
        val node = nodes(activity).first { n ->
            SemanticsActions.OnClick in n.config &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { label in it.text }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun nodes(activity: Activity): Sequence<SemanticsNode> =
        views(activity.window.decorView).filterIsInstance<RootForTest>().flatMap { tree(it.semanticsOwner.rootSemanticsNode) }

    private fun tree(n: SemanticsNode): Sequence<SemanticsNode> = sequenceOf(n) + n.children.asSequence().flatMap(::tree)

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /**
     * Runs the device for [ms] of wall-clock time, or until [done]: the app's clock (Robolectric's,
     * which the app reads through System.currentTimeMillis and SystemClock) follows the wall clock
     * in steps of at most 50 ms, and services, due jobs and surfaces are served as the app asks for them.
     * Returns whether [done] held.
     */
    fun run(ms: Long, activity: Activity? = null, done: () -> Boolean = { false }): Boolean {
        // Instant.now() reads the wall clock; System.currentTimeMillis() here would read the app's.
        val start = Instant.now()
        var clock = start
        while (Duration.between(start, Instant.now()).toMillis() < ms) {
            if (done()) return true
            Thread.sleep(5)
            // Compose's own notifier runs on a dispatcher made once per process, which a later
            // Robolectric environment in the same process no longer drives.
            Snapshot.sendApplyNotifications()
            val now = Instant.now()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.between(clock, now).coerceAtMost(Duration.ofMillis(50)))
            clock = now
            serveServices()
            runDueJobs()
            activity?.let(::presentSurfaces)
        }
        return done()
    }
}
