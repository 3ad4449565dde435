package ng.mimu.player.pairing

/** No-op pairing action. */
internal object PairingScreenAction : () -> Unit {
  /**
   * Does nothing. It fits wherever a () -> Unit callback is required.
   */
  override fun invoke() = Unit
}
