/*
 * Registers the device-info provider in Koin as one shared TelemetryProvider under a versioned
 * name.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.deviceInfo.domain

import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.providers.deviceInfo.DeviceInfoProvider
import meldetec.acuity.mobile.security.device.Device
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

val deviceInfoProviderModule = module {
    // Lookups must use this exact qualifier string.
    single<TelemetryProvider>(named("DEVICE_INFO_PROVIDER@1.0.1")) {
        // The new MutableSharedFlow has no replay or buffer. Device must be bound elsewhere in
        // Koin.
        DeviceInfoProvider(
            MutableSharedFlow(),
            get<Device>()
        )
    }
}
