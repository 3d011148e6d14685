/*
 * Registers, through Koin, the network-info telemetry provider as a single shared
 * TelemetryProvider instance.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.networkInfo.domain

import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.providers.networkInfo.NetworkInfoProvider
import meldetec.acuity.mobile.security.networking.NetworkMonitor
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkInfoProviderModule = module {
    // The named qualifier means lookups must pass this exact string, and Koin builds this single
    // instance only once.
    single<TelemetryProvider>(named("NETWORK_INFO_PROVIDER@1.0.1")) {
        // NetworkMonitor must already be bound in Koin, and the provider gets its own fresh shared
        // flow with no replay.
        NetworkInfoProvider(
            MutableSharedFlow(),
            get<NetworkMonitor>()
        )
    }
}
