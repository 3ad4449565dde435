/*
 * Supplies the wake-lock tag String from HardwareModule.Companion, throwing through
 * checkNotNullFromProvides if the module returns null.
 */
package ng.mimu.core.hardware.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public abstract class HardwareModule_Companion_ProvideWakeLockTagFactory implements Provider {
  public static String provideWakeLockTag() {
    return Preconditions.checkNotNullFromProvides(HardwareModule.Companion.provideWakeLockTag());
  }
}
