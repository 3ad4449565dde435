package ng.mimu.core.storage

import java.io.File
import java.security.MessageDigest
import timber.log.Timber

/**
 * Verifies file integrity using SHA-256 hash checking.
 */
class FileVerifier {

    /**
     * Verify file integrity by comparing SHA-256 hash.
     *
     * @param file File to verify
     * @param expectedSha256 Expected SHA-256 hash (hex, compared case-insensitively)
     * @return true if hash matches, false otherwise
     */
    fun verify(file: File, expectedSha256: String): Boolean {
        if (!file.exists()) {
            Timber.w("File does not exist: ${file.path}")
            return false
        }

        if (!file.isFile) {
            Timber.w("Not a file: ${file.path}")
            return false
        }

        // A zero-length file is always rejected, whatever the expected hash.
        if (file.length() == 0L) {
            Timber.w("File is empty: ${file.path}")
            return false
        }

        return try {
            val actualSha256 = calculateSha256(file)
            // Case is ignored because the expected hash may be upper-case while calculateSha256
            // always emits lowercase.
            val matches = actualSha256.equals(expectedSha256, ignoreCase = true)

            if (!matches) {
                Timber.w("SHA-256 mismatch for ${file.name}: expected=$expectedSha256, actual=$actualSha256")
            } else {
                Timber.d("SHA-256 verified for ${file.name}")
            }

            matches
        } catch (e: Exception) {
            Timber.e(e, "Failed to verify file: ${file.path}")
            false
        }
    }

    /**
     * Calculate SHA-256 hash of a file.
     *
     * @param file File to hash
     * @return Hex-encoded SHA-256 hash (lowercase)
     */
    fun calculateSha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val buffer = ByteArray(8192)

        file.inputStream().use { input ->
            var bytesRead: Int
            // Only the bytes actually read are hashed, so a short final chunk is handled.
            while (input.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
        }

        val hashBytes = digest.digest()
        // Each byte becomes two lowercase hex digits, so 32 digest bytes give a 64-character
        // string.
        return hashBytes.joinToString("") { "%02x".format(it) }
    }
}
