package ng.mimu.core.cv.camera

/**
 * A single backbone image frame passed round the engine, as YUV_420_888 planes.
 *
 * # No disk writes (privacy invariant)
 *
 * Frames must never be persisted — not to disk, not to a database, not to a
 * `kotlinx.serialization` writer, not to a Room entity. Even debug builds.
 * The [NoDiskWriteEnforcer] init-block check throws [SecurityException] if
 * an instance is ever instantiated from inside any known serializer
 * (kotlinx.serialization, Gson, Jackson, Moshi, Room, ObjectOutputStream,
 * ObjectInputStream). Detection is by `Thread.currentThread().stackTrace`.
 * Per `HANDOFF.md` landmine #9.
 */
class Frame(
    /** Luma plane. */
    val y: ByteArray,
    /** Chroma-blue plane. */
    val u: ByteArray,
    /** Chroma-red plane. */
    val v: ByteArray,
    /** Bytes from one row of Y to the next. */
    val yRowStride: Int,
    /** Bytes from one row of U/V to the next. */
    val uvRowStride: Int,
    /** Bytes from one pixel of U/V to the next. */
    val uvPixelStride: Int,
    /** Frame width in pixels. */
    val width: Int,
    /** Frame height in pixels. */
    val height: Int,
    val format: FrameFormat,
    val rotationDegrees: Int,
    val capturedAtNanos: Long,
    val sourceId: String,
    val sourceKind: CameraKind,
) {
    init {
        require(width > 0 && height > 0) { "width and height must be positive" }
        // Only YUV_420_888 is accepted here; RGB data travels as RgbFrame instead, so a Frame
        // never carries RGB_888.
        require(format == FrameFormat.YUV_420_888) {
            "RGB frames are produced by YuvToRgbConverter, not by a CameraSource"
        }
        // Runs after the argument checks; a listed serializer anywhere on the stack makes
        // construction throw SecurityException, so deserializing a Frame fails as well.
        NoDiskWriteEnforcer.assertNotInSerializer("Frame")
    }
}
