/*
 * Gets the StateMachine from SyncModule.INSTANCE with no inputs. A null result throws instead of
 * being returned.
 */
package ng.mimu.core.sync.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.statemachine.StateMachine;

public abstract class SyncModule_ProvideStateMachineFactory implements Provider {
  public static StateMachine provideStateMachine() {
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideStateMachine());
  }
}
