/*
 * Gives each Koin request its own new DeviceBindingBroadcastReceiver instance.
 */
package meldetec.acuity.cordova.plugins.broadcaster

import org.koin.dsl.module

val broadcasterModule = module {
    factory {
        DeviceBindingBroadcastReceiver()
    }
}
