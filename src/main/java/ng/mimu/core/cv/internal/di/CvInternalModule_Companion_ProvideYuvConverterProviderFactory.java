/*
 * Supplies CvInternalModule's no-argument Kotlin function that yields a YuvToRgbConverter when
 * invoked, and rejects a null function with an exception.
 */
package ng.mimu.core.cv.internal.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;
import ng.mimu.core.cv.preprocess.YuvToRgbConverter;

public abstract class CvInternalModule_Companion_ProvideYuvConverterProviderFactory implements Provider {
  public static Function0<YuvToRgbConverter> provideYuvConverterProvider() {
    return Preconditions.checkNotNullFromProvides(CvInternalModule.Companion.provideYuvConverterProvider());
  }
}
