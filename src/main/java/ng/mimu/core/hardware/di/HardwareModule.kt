package ng.mimu.core.hardware.di

import ng.mimu.core.hardware.power.WakeLockManager
import ng.mimu.core.hardware.thermal.SysfsThermalZoneReader

/**
 * Provider functions for the hardware abstraction layer. Each method is a thin
 * wrapper returning the default configuration or a fresh instance.
 */
abstract class HardwareModule {
    /**
     * These return WakeLockManager's own defaults, so injected values match a WakeLockManager
     * built with no arguments.
     */
    companion object {
        /** Tag surfaced on the wake lock. */
        fun provideWakeLockTag(): String = WakeLockManager.DEFAULT_TAG

        /** Wake-lock safety timeout: 2 h. */
        fun provideWakeLockSafetyTimeoutMs(): Long = WakeLockManager.DEFAULT_SAFETY_TIMEOUT_MS

        /** Thermal zone reader with its default configuration. */
        fun provideSysfsThermalZoneReader(): SysfsThermalZoneReader = SysfsThermalZoneReader()
    }
}
