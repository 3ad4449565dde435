// Stand-in for androidx.hilt:hilt-work, which no registry here serves: only the members that the
// app's workers and its committed Dagger component use.
package androidx.hilt.work;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

/** Builds one worker run from what WorkManager supplies; the rest comes from the component. */
public interface WorkerAssistedFactory<T extends ListenableWorker> {
    @NonNull
    T create(@NonNull Context appContext, @NonNull WorkerParameters parameters);
}
