/*
 * Builds the AudioPolicy by handing the given ConfigStore to PlaybackModule.INSTANCE;
 * checkNotNullFromProvides throws on a null result before any consumer receives it.
 */
package ng.mimu.core.playback.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.playback.audio.AudioPolicy;
import ng.mimu.core.sync.config.ConfigStore;

public abstract class PlaybackModule_ProvideAudioPolicyFactory implements Provider {
  public static AudioPolicy provideAudioPolicy(ConfigStore configStore) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.provideAudioPolicy(configStore));
  }
}
