package ng.mimu.core.auth

/**
 * Reactive state machine driven by [PairingService] and observed by the
 * onboarding UI. Each emission corresponds to a single visible state in the
 * "Connect this screen" flow.
 */
sealed interface PairingState {
    /**
     * The initial state, and the one cancel() restores; start() accepts Idle, Failed and Expired
     * as starting points.
     */
    data object Idle : PairingState

    /**
     * While in this state, a second start() call is ignored.
     */
    data object Initialising : PairingState

    /** Code + TTL visible to the user; we are now polling. */
    data class AwaitingConfirmation(
        val pairingCode: String,
        val pairingId: String,
        val expiresAtEpochMs: Long,
    ) : PairingState

    /** Server confirmed; secret received, decrypting. */
    data object Confirming : PairingState

    /** Pairing succeeded — secret stored, screen now identifies as paired. */
    data object Paired : PairingState

    /** Pairing revoked by an admin, or failed (network, decryption, unexpected response). */
    data class Failed(
        val reason: String,
        val throwable: Throwable? = null,
    ) : PairingState

    /** Pairing window expired without confirmation. */
    data object Expired : PairingState
}
