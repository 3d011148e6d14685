/*
 * Registers two Koin singletons: a Device built from DeviceUtils info, the Android context and a
 * BiometricClient taken from the container, plus a screensharing monitor that watches displays.
 */
package meldetec.acuity.mobile.device

import meldetec.acuity.mobile.security.biometric.BiometricClient
import meldetec.acuity.mobile.security.device.Device
import meldetec.acuity.mobile.security.device.ScreensharingMonitor
import com.soldato.container.Security.DeviceUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val deviceModule = module {

    single<Device> {
        val deviceInfo = DeviceUtils().getDeviceInfo()
        val context = androidContext()
        // Resolution fails unless some loaded module defines a BiometricClient.
        val biometricService = get<BiometricClient>()
        DeviceImpl(deviceInfo = deviceInfo, context = context, biometricService = biometricService)
    }

    single<ScreensharingMonitor> {
        // A fresh flow has no replay, so collectors only see snapshots emitted after they
        // subscribe.
        ScreensharingMonitorImpl(androidContext(), MutableSharedFlow())
    }

}
