package ng.mimu.core.storage.models

/**
 * Result of a single file download, emitted when it completes or fails.
 */
sealed class DownloadResult {
  object Success : DownloadResult()
  object AlreadyExists : DownloadResult()

  /**
   * The exception is optional, so a failure may carry only a reason.
   */
  data class Failed(
      val reason: String,
      val exception: Throwable? = null,
  ) : DownloadResult()
}
