/*
 * Creates the ServerDecisionProvider from an ApiClient and the MimuDatabase through
 * PlaybackModule.INSTANCE; this is the type the DecisionChain factory takes as its first argument,
 * and a null result throws.
 */
package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.playback.ServerDecisionProvider;
import ng.mimu.core.sync.api.ApiClient;

public abstract class PlaybackModule_ProvideServerDecisionProviderFactory implements Provider {
  public static ServerDecisionProvider provideServerDecisionProvider(ApiClient apiClient,
      MimuDatabase database) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.provideServerDecisionProvider(apiClient, database));
  }
}
