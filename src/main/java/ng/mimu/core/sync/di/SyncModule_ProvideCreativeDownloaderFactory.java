/*
 * Builds a CreativeDownloader from the database and structured logger through SyncModule.INSTANCE.
 */
package ng.mimu.core.sync.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.monitoring.StructuredLogger;
import ng.mimu.core.storage.CreativeDownloader;

public abstract class SyncModule_ProvideCreativeDownloaderFactory implements Provider {
  public static CreativeDownloader provideCreativeDownloader(MimuDatabase database,
      StructuredLogger logger) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers never get a null downloader.
    return Preconditions.checkNotNullFromProvides(SyncModule.INSTANCE.provideCreativeDownloader(database, logger));
  }
}
