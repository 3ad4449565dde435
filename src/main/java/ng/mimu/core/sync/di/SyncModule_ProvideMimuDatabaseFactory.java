/*
 * Gets the MimuDatabase from SyncModule.INSTANCE using only a Context, and throws rather than
 * return null. Several sibling providers take this database as input.
 */
package ng.mimu.core.sync.di;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;

public abstract class SyncModule_ProvideMimuDatabaseFactory implements Provider {
  public static MimuDatabase provideMimuDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideMimuDatabase(context));
  }
}
