/*
 * Hands the injection graph AuthModule's DeviceInfoProvider for a context and app version, failing
 * with an exception if the module returns null.
 */
package ng.mimu.core.auth.di;

import android.content.Context;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.auth.DeviceInfoProvider;

public abstract class AuthModule_ProvideDeviceInfoProviderFactory implements Provider {
  public static DeviceInfoProvider provideDeviceInfoProvider(Context context, String appVersion) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideDeviceInfoProvider(context, appVersion));
  }
}
