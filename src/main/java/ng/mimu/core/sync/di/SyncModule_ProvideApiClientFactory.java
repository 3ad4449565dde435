/*
 * Passes the pairing secret store and base URL to SyncModule.INSTANCE to build the ApiClient, and
 * throws instead of returning null.
 */
package ng.mimu.core.sync.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.auth.PairingSecretStore;
import ng.mimu.core.sync.api.ApiClient;

public abstract class SyncModule_ProvideApiClientFactory implements Provider {
  public static ApiClient provideApiClient(PairingSecretStore store, String baseUrl) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideApiClient(store, baseUrl));
  }
}
