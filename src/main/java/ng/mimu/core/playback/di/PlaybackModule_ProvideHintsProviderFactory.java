/*
 * Hands the MimuDatabase to PlaybackModule.INSTANCE to build the HintsProvider;
 * checkNotNullFromProvides turns a null return into an exception instead of injecting it.
 */
package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.playback.HintsProvider;

public abstract class PlaybackModule_ProvideHintsProviderFactory implements Provider {
  public static HintsProvider provideHintsProvider(MimuDatabase database) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.provideHintsProvider(database));
  }
}
