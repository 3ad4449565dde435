/*
 * Provides the auth base URL string from AppAuthConfigModule and throws if the module returns
 * null.
 */
package ng.mimu.player.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public abstract class AppAuthConfigModule_ProvideAuthBaseUrlFactory implements Provider {
  public static String provideAuthBaseUrl() {
    return Preconditions.checkNotNullFromProvides(AppAuthConfigModule.INSTANCE.provideAuthBaseUrl());
  }
}
