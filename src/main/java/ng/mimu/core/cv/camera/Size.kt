package ng.mimu.core.cv.camera

/** A frame or resolution size in pixels. */
data class Size(val width: Int, val height: Int)
