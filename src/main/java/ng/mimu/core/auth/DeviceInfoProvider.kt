package ng.mimu.core.auth

/** Identity of this device as sent with pair/init. */
interface DeviceInfoProvider {
    fun deviceId(): String

    fun hardwareFingerprint(): String

    fun appVersion(): String
}
