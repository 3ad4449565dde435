/*
 * Supplies the ScheduleProvider that PlaybackModule.INSTANCE builds from the MimuDatabase and the
 * SyncCoordinator, forwarding both unchanged; checkNotNullFromProvides throws when the module
 * returns null, so consumers never receive null.
 */
package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.playback.ScheduleProvider;
import ng.mimu.core.sync.SyncCoordinator;

public abstract class PlaybackModule_ProvideScheduleProviderFactory implements Provider {
  public static ScheduleProvider provideScheduleProvider(MimuDatabase database,
      SyncCoordinator syncCoordinator) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.provideScheduleProvider(database, syncCoordinator));
  }
}
