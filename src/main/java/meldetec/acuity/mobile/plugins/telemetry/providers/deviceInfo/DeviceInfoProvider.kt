/*
 * Builds a one-time snapshot of device attributes from a Device and publishes it as telemetry. The
 * shared flow it receives is also exposed as the provider's event stream. Each call to initModule
 * sets status to RUNNING and starts a background coroutine. That coroutine reads the device
 * fields, emits one DeviceInfoData on the flow, and then sets status to EMITTED.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.deviceInfo

import meldetec.acuity.mobile.device.Constants
import meldetec.acuity.mobile.plugins.telemetry.core.OneTimeProvider
import meldetec.acuity.mobile.plugins.telemetry.core.OneTimeProviderStatus
import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryEvent
import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import meldetec.acuity.mobile.plugins.telemetry.providers.deviceInfo.domain.DeviceInfoData
import meldetec.acuity.mobile.security.device.Browser
import meldetec.acuity.mobile.security.device.Device
import meldetec.acuity.mobile.security.device.hex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DeviceInfoProvider(
    private val deviceInfoFlow: MutableSharedFlow<DeviceInfoData>,
    private val device: Device
): OneTimeProvider {
    /**
     * The scope runs on the Default dispatcher, so initModule returns at once while status still
     * reads RUNNING.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    // The device info flow is exposed directly as the provider's event stream
    override val events: Flow<TelemetryEvent> = deviceInfoFlow

    override val name: String = MODULE_NAME

    override var status: OneTimeProviderStatus = OneTimeProviderStatus.NOT_STARTED

    override fun initModule() {
        status = OneTimeProviderStatus.RUNNING
        coroutineScope.launch {
            // The system value is read once and reused for both the system field and the language
            // identifier.
            val system = device.system
            val deviceInfo = DeviceInfoData(
                system = system,
                type = device.type,
                telephony = device.telephony,
                sensors = device.sensors,
                screen = device.screen,
                isRooted = device.isRooted,
                isEmulatorSimulator = device.isEmulated,
                fingerprint = device.fingerprint,
                camera = device.camera,
                browser = Browser(userAgent = Constants.CapacitorInfo.userAgent ?: ""),
                bluetooth = device.bluetooth,
                biometricEnrolmentStatus = device.biometricEnrolmentStatus,
                osVersion = device.apiLevel,
                permissions = device.permissions,
                googleInfo = device.googleInfo,
                nfc = device.nfc,
                integrity = device.integrity.hex,
                isDebug = false,
                languageIdentifier = system.locale
            )
            // emit can suspend, depending on the flow's buffer and subscribers, so EMITTED is set
            // only after the value has been handed to the flow.
            deviceInfoFlow.emit(deviceInfo)
            status = OneTimeProviderStatus.EMITTED
        }
    }

    /**
     * No telemetry permissions are required, so an empty set is returned.
     */
    override fun permissions(): Set<TelemetryPermission> = setOf()

    companion object {
        // The version suffix is part of the name reported for this provider.
        const val MODULE_NAME = "DEVICE_INFO_PROVIDER@1.0.1"
    }
}
