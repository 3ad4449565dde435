package ng.mimu.core.auth.di

import android.content.Context
import ng.mimu.core.auth.DeviceInfoProvider
import ng.mimu.core.auth.PairingApi

/**
 * Manual-wiring factory for the auth primitives. Keeps the
 * construction logic in one place.
 */
object AuthModule {

    /**
     * Construct a [PairingApi] pointed at `baseUrl`.
     */
    fun providePairingApi(baseUrl: String): PairingApi = PairingApi(baseUrl, false)

    /**
     * Construct the default DeviceInfoProvider for the host app.
     *
     * @param context application context
     * @param appVersion version name reported by the provider.
     */
    fun provideDeviceInfoProvider(context: Context, appVersion: String): DeviceInfoProvider =
        DefaultDeviceInfoProvider(context, appVersion)
}
