/*
 * Builds the Koin setup for telemetry: one module gathers six named providers into a list and
 * creates an Accumulator from them, and that module is joined with each provider's own module. The
 * Accumulator receives the list, SecureFileStorage, a TelemetryApiImpl built from the config's
 * network settings plus NetworkClient and AppRepository, and the config's cache file. Because plus
 * is used, the function returns a list of modules, which must be loaded together so the named
 * lookups resolve.
 */
package meldetec.acuity.mobile.plugins.telemetry.core

import meldetec.acuity.mobile.plugins.telemetry.core.accumulator.Accumulator
import meldetec.acuity.mobile.plugins.telemetry.core.network.TelemetryApiImpl
import meldetec.acuity.mobile.plugins.telemetry.providers.callstatusinfo.domain.callStatusInfoProviderModule
import meldetec.acuity.mobile.plugins.telemetry.providers.deviceInfo.domain.deviceInfoProviderModule
import meldetec.acuity.mobile.plugins.telemetry.providers.geolocation.domain.locationInfoProviderModule
import meldetec.acuity.mobile.plugins.telemetry.providers.networkInfo.domain.networkInfoProviderModule
import meldetec.acuity.mobile.plugins.telemetry.providers.screensharingInfo.domain.screensharingInfoProviderModule
import meldetec.acuity.mobile.plugins.telemetry.providers.securitycontrols.domain.securityControlProviderModule
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.networking.NetworkClient
import meldetec.acuity.mobile.security.storage.SecureFileStorage
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The config is captured by the lambdas below and is only read when the Accumulator singleton is
 * first created.
 */
fun telemetryModule(telemetryConfig: TelemetryConfig) =
    module {
        // Each qualifier must match a provider registered under that exact name in a loaded
        // module, or resolving this list fails. The list order is the order in which the
        // Accumulator receives providers.
        single<List<TelemetryProvider>> {
            listOf(
                get<TelemetryProvider>(
                    named("APP_INTEGRITY_INFO_PROVIDER@1.0.1")
                ),
                get<TelemetryProvider>(
                    named("DEVICE_INFO_PROVIDER@1.0.1")
                ),
                get<TelemetryProvider>(
                    named("NETWORK_INFO_PROVIDER@1.0.1")
                ),
                get<TelemetryProvider>(
                    named("LOCATION_INFO_PROVIDER@1.0.1")
                ),
                get<TelemetryProvider>(
                    named("SCREENSHARING_INFO_PROVIDER@1.0.1")
                ),
                get<TelemetryProvider>(
                    named("CALL_STATUS_INFO_PROVIDER@1.0.1")
                )
            )
        }

        // TelemetryApiImpl is constructed inline, so it is not a Koin definition and cannot be
        // injected anywhere else.
        single {
            Accumulator(
                providers = get<List<TelemetryProvider>>(),
                secureFileStorage = get<SecureFileStorage>(),
                telemetryApi = TelemetryApiImpl(
                    networkClient = get<NetworkClient>(), config = telemetryConfig.networkConfig, appRepository = get<AppRepository>()
                ),
                file = telemetryConfig.telemetryCacheFile
            )
        }
    }.plus(securityControlProviderModule)
        .plus(deviceInfoProviderModule)
        .plus(networkInfoProviderModule)
        .plus(locationInfoProviderModule)
        .plus(screensharingInfoProviderModule)
        .plus(callStatusInfoProviderModule)
