package meldetec.acuity.mobile.plugins.telemetry.providers.geolocation.domain

import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.providers.geolocation.LocationInfoProvider
import meldetec.acuity.mobile.security.location.GeolocationClient
import meldetec.acuity.mobile.security.location.LocationService
import meldetec.acuity.mobile.security.networking.NetworkMonitor
import org.koin.core.qualifier.named
import org.koin.dsl.module

val locationInfoProviderModule =
    module(createdAtStart = false) {
        // Bound as TelemetryProvider, so lookups must ask for that type with this exact qualifier.
        single<TelemetryProvider>(named("LOCATION_INFO_PROVIDER@1.0.1")) {
            LocationInfoProvider(get<LocationService>(), get<GeolocationClient>(), get<NetworkMonitor>())
        }
    }
