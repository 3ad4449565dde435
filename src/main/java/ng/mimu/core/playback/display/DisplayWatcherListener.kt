/*
 * Forwards each add, remove and change callback for any display to the watcher, which re-emits the
 * default display's current state.
 */
package ng.mimu.core.playback.display

import android.hardware.display.DisplayManager

internal class DisplayWatcherListener(
    private val watcher: DisplayWatcher,
) : DisplayManager.DisplayListener {
    override fun onDisplayAdded(displayId: Int) = watcher.emitCurrent()
    override fun onDisplayRemoved(displayId: Int) = watcher.emitCurrent()
    override fun onDisplayChanged(displayId: Int) = watcher.emitCurrent()
}
