/*
 * Builds the SyncCoordinator from a Context and the selfUpdateEnabled flag through
 * SyncModule.INSTANCE. The flag is passed unchanged, and a null result throws.
 */
package ng.mimu.core.sync.di;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.sync.SyncCoordinator;

public abstract class SyncModule_ProvideSyncCoordinatorFactory implements Provider {
  public static SyncCoordinator provideSyncCoordinator(Context context,
      boolean selfUpdateEnabled) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideSyncCoordinator(context, selfUpdateEnabled));
  }
}
