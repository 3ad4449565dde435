/*
 * Returns AuthModule's PairingApi for the given base URL, throwing instead of passing on a null
 * from the module.
 */
package ng.mimu.core.auth.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.auth.PairingApi;

public abstract class AuthModule_ProvidePairingApiFactory implements Provider {
  public static PairingApi providePairingApi(String baseUrl) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.providePairingApi(baseUrl));
  }
}
