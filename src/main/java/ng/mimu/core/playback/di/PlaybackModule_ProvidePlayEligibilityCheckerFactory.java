/*
 * Builds the PlayEligibilityChecker from the MimuDatabase and the PlaybackPauseStore, the same
 * pause store type the DecisionChain factory takes; a null result from PlaybackModule throws.
 */
package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.playback.PlayEligibilityChecker;
import ng.mimu.core.sync.PlaybackPauseStore;

public abstract class PlaybackModule_ProvidePlayEligibilityCheckerFactory implements Provider {
  public static PlayEligibilityChecker providePlayEligibilityChecker(MimuDatabase database,
      PlaybackPauseStore pauseStore) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.providePlayEligibilityChecker(database, pauseStore));
  }
}
