// Stand-in for androidx.hilt:hilt-work, which no registry here serves: only the members that the
// app's workers and its committed Dagger component use.
package androidx.hilt.work;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a worker whose assisted factory the Dagger component binds into HiltWorkerFactory's map. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface HiltWorker {
}
