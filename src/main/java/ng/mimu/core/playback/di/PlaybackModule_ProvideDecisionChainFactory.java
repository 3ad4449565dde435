/*
 * Assembles the DecisionChain from seven collaborators: the server, schedule, hints and fallback
 * providers, the house-ad store, the host-promo rotator and the playback pause store.
 */
package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.playback.DecisionChain;
import ng.mimu.core.playback.FallbackProvider;
import ng.mimu.core.playback.HintsProvider;
import ng.mimu.core.playback.ScheduleProvider;
import ng.mimu.core.playback.ServerDecisionProvider;
import ng.mimu.core.playback.fallback.HostPromoRotator;
import ng.mimu.core.playback.fallback.HouseAdStore;
import ng.mimu.core.sync.PlaybackPauseStore;

public abstract class PlaybackModule_ProvideDecisionChainFactory implements Provider {
  public static DecisionChain provideDecisionChain(ServerDecisionProvider server,
      ScheduleProvider schedule, HintsProvider hints, FallbackProvider fallback,
      HouseAdStore houseAdStore, HostPromoRotator hostPromoRotator, PlaybackPauseStore pauseStore) {
    // The module decides how the chain is wired; this method forwards the arguments unchanged, in
    // parameter order, and throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.provideDecisionChain(server, schedule, hints, fallback, houseAdStore, hostPromoRotator, pauseStore));
  }
}
