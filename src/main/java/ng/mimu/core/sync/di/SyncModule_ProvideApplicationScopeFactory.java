/*
 * Gets the CoroutineScope from SyncModule.INSTANCE, which takes no inputs here, and throws if the
 * module method returns null.
 */
package ng.mimu.core.sync.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public abstract class SyncModule_ProvideApplicationScopeFactory implements Provider {
  public static CoroutineScope provideApplicationScope() {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideApplicationScope());
  }
}
