/*
 * Builds the DownloadManager through SyncModule.INSTANCE from five inputs: the database, a
 * CreativeDownloader, the state machine, a coroutine scope and a Context. The first four are the
 * same types that sibling provider methods in this package return.
 */
package ng.mimu.core.sync.di;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.statemachine.StateMachine;
import ng.mimu.core.storage.CreativeDownloader;
import ng.mimu.core.storage.DownloadManager;

public abstract class SyncModule_ProvideDownloadManagerFactory implements Provider {
  public static DownloadManager provideDownloadManager(MimuDatabase database,
      CreativeDownloader downloader, StateMachine stateMachine, CoroutineScope scope,
      Context context) {
    // The arguments go through in the module method's parameter order, and a null result throws.
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideDownloadManager(database, downloader, stateMachine, scope, context));
  }
}
