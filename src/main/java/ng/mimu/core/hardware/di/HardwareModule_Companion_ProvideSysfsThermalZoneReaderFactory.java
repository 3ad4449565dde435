/*
 * Exposes a static provider for the SysfsThermalZoneReader from HardwareModule.Companion;
 * checkNotNullFromProvides makes a null result throw instead of reaching callers.
 */
package ng.mimu.core.hardware.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.hardware.thermal.SysfsThermalZoneReader;

public abstract class HardwareModule_Companion_ProvideSysfsThermalZoneReaderFactory implements Provider {
  public static SysfsThermalZoneReader provideSysfsThermalZoneReader() {
    return Preconditions.checkNotNullFromProvides(HardwareModule.Companion.provideSysfsThermalZoneReader());
  }
}
