/*
 * Builds the SyncLogger from the database and the state machine through SyncModule.INSTANCE. Both
 * are the same types that sibling providers return, and a null result throws.
 */
package ng.mimu.core.sync.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.statemachine.StateMachine;
import ng.mimu.core.sync.SyncLogger;

public abstract class SyncModule_ProvideSyncLoggerFactory implements Provider {
  public static SyncLogger provideSyncLogger(MimuDatabase database, StateMachine stateMachine) {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideSyncLogger(database, stateMachine));
  }
}
