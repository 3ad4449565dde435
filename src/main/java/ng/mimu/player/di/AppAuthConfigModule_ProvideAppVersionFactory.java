/*
 * Provides the app version string from AppAuthConfigModule and throws if the module returns null.
 */
package ng.mimu.player.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public abstract class AppAuthConfigModule_ProvideAppVersionFactory implements Provider {
  public static String provideAppVersion() {
    return Preconditions.checkNotNullFromProvides(AppAuthConfigModule.INSTANCE.provideAppVersion());
  }
}
