/*
 * Builds the LRUEvictionPolicy from the database and a Context through SyncModule.INSTANCE.
 */
package ng.mimu.core.sync.di;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.storage.LRUEvictionPolicy;

public abstract class SyncModule_ProvideLruEvictionPolicyFactory implements Provider {
  public static LRUEvictionPolicy provideLruEvictionPolicy(MimuDatabase database, Context context) {
    // Both arguments are passed through unchanged, and checkNotNullFromProvides throws if the
    // module method returns null.
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideLruEvictionPolicy(database, context));
  }
}
