/*
 * Models the default display as connected with its pixel size, or disconnected.
 */
package ng.mimu.core.playback.display

sealed interface DisplayState {
    data class Connected(
        val displayId: Int,
        val width: Int,
        val height: Int,
    ) : DisplayState

    object Disconnected : DisplayState
}
