package ng.mimu.core.storage.models

/**
 * Represents the current state of the download queue.
 */
sealed class DownloadState {
  /** Queue is empty and downloader is idle. */
  object Idle : DownloadState()

  /** A download is in progress. */
  data class Downloading(
      val creativeId: String,
      val progress: Int,
      val downloadedBytes: Long,
      val totalBytes: Long,
  ) : DownloadState()

  /** Downloads are paused because free space is below threshold. */
  data class PausedLowStorage(
      val freeSpaceBytes: Long,
      val minFreeSpaceBytes: Long,
  ) : DownloadState()

  /** An error occurred during the last download attempt. */
  data class Error(
      val creativeId: String,
      val reason: String,
  ) : DownloadState()
}
