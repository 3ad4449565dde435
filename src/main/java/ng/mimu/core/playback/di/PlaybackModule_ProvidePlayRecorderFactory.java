package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.auth.PairingSecretStore;
import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.playback.PlayRecorder;
import ng.mimu.core.playback.recovery.RecoveryGate;
import ng.mimu.core.sync.SyncCoordinator;

public abstract class PlaybackModule_ProvidePlayRecorderFactory implements Provider {
  /**
   * The recorder gets the database, pairing store, sync coordinator and recovery gate; a null
   * result throws before any injection site sees it.
   */
  public static PlayRecorder providePlayRecorder(MimuDatabase database,
      PairingSecretStore pairingStore, SyncCoordinator syncCoordinator, RecoveryGate recoveryGate) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.providePlayRecorder(database, pairingStore, syncCoordinator, recoveryGate));
  }
}
