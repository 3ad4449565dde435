/*
 * Provides the FallbackProvider by passing an Android Context to PlaybackModule.INSTANCE, and
 * throws through checkNotNullFromProvides if the module yields null.
 */
package ng.mimu.core.playback.di;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.playback.FallbackProvider;

public abstract class PlaybackModule_ProvideFallbackProviderFactory implements Provider {
  public static FallbackProvider provideFallbackProvider(Context context) {
    return Preconditions.checkNotNullFromProvides(PlaybackModule.INSTANCE.provideFallbackProvider(context));
  }
}
