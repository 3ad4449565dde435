package ng.mimu.core.cv.detection

import android.content.Context
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Loads the detection model and its [ModelManifest]: from the bundle that VisionModelUpdater
 * installed under `filesDir/vision-models` when there is one, else from the app's assets. The
 * model file is the manifest's [ModelManifest.modelFile] and must match its SHA-256.
 */
class ModelLoader(private val context: Context) {

    fun load(): ModelLoadResult = try {
        val installed = File(context.filesDir, "vision-models")
        val read: (String) -> ByteArray = if (File(installed, MANIFEST_FILE).exists()) {
            { name -> File(installed, name).readBytes() }
        } else {
            { name -> context.assets.open(name).use { it.readBytes() } }
        }
        val manifest = Json.decodeFromString<ModelManifest>(read(MANIFEST_FILE).decodeToString())
        val model = read(manifest.modelFile)
        val sha = MessageDigest.getInstance("SHA-256").digest(model).joinToString("") { "%02x".format(it) }
        if (!sha.equals(manifest.checksumSha256, ignoreCase = true)) {
            ModelLoadResult.Failure("checksum mismatch for ${manifest.modelFile}")
        } else {
            // The interpreter needs a direct, native-order buffer.
            val buffer = ByteBuffer.allocateDirect(model.size).order(ByteOrder.nativeOrder())
            buffer.put(model).rewind()
            ModelLoadResult.Success(manifest, buffer)
        }
    } catch (e: IOException) {
        ModelLoadResult.Failure("model not readable: ${e.message}")
    } catch (e: SerializationException) {
        ModelLoadResult.Failure("bad manifest: ${e.message}")
    }

    companion object {
        /** The manifest's name, in the assets and in an installed bundle alike. */
        const val MANIFEST_FILE = "model_manifest.json"
    }
}
