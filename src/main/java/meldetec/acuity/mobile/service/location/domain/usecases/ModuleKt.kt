/*
 * Builds a Koin module that binds the location stack: permission and priority use cases, a
 * geolocation client backed by the threat container, one platform location provider, and a single
 * location service on top. The provider branch is fixed when the module is built, so the service's
 * get() for LocationProvider resolves to whichever monitor hasHMS selected.
 */
package meldetec.acuity.mobile.service.location.domain.usecases

import androidx.lifecycle.LifecycleOwner

import meldetec.acuity.mobile.device.permissions.domain.usecase.HasRelevantPermissionsUseCase
import meldetec.acuity.mobile.security.location.GeolocationClient
import meldetec.acuity.mobile.security.location.GetLocationPriorityUseCase
import meldetec.acuity.mobile.security.location.LocationService
import meldetec.acuity.mobile.service.location.DefaultLocationService
import meldetec.acuity.mobile.service.location.GeolocationClientImpl
import meldetec.acuity.mobile.service.location.GoogleLocationMonitor
import meldetec.acuity.mobile.service.location.HuaweiLocationMonitor
import meldetec.acuity.mobile.service.location.LocationProvider

import com.huawei.hms.location.LocationServices
import com.soldato.container.Container
import com.soldato.container.threatcenter.ThreatCenter
import com.soldato.container.threatcenter.h3.GeoLocationService

import kotlinx.coroutines.flow.MutableSharedFlow

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Initialise Location Use Cases
 * @param hasHMS: Check if device is Huawei (true) or not (false)
 */
fun locationModule(
    hasHMS: Boolean,
    lifecycleOwner: LifecycleOwner,
): Module = module {
    // Factories create a new instance on each get(); the priority use case is injected into
    // whichever monitor is bound below.
    factory<GetLocationPriorityUseCase> { GetLocationPriorityUseCaseImpl() }
    factory<HasRelevantPermissionsUseCase> { HasRelevantPermissionsUseCase() }

    /**
     * Threat Container Configuration.
     * Provides the GeoLocationService to the geolocation client.
     */
    factory<ThreatCenter> { Container.getInstance().threat }
    // Container.getInstance() is called on each lookup, not when the module is built.
    factory<GeoLocationService> { Container.getInstance().threat.geoLocationService }
    factory<GeolocationClient> {
        GeolocationClientImpl(geoLocationService = get())
    }

    /**
     * Location provider: Huawei Mobile Services when available,
     * Google Play Services otherwise.
     */
    if (hasHMS) {
        // With single, one monitor exists per Koin container. With replay = 0, late collectors get
        // no past location, and the one-slot buffer lets one emission be held without suspending
        // the emitter.
        single<LocationProvider> {
            HuaweiLocationMonitor(
                locationFlow = MutableSharedFlow(replay = 0, extraBufferCapacity = 1),
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(androidContext()),
                locationPriority = get(),
            )
        }
    } else {
        single<LocationProvider> {
            GoogleLocationMonitor(
                locationFlow = MutableSharedFlow(replay = 0, extraBufferCapacity = 1),
                fusedLocationProviderClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(
                    androidContext()
                ),
                locationPriority = get(),
            )
        }
    }

    // Unlike the monitors' flows, this flow has no replay and no extra buffer. lifecycleOwner is
    // the one passed to locationModule, and androidContext() needs a context registered when Koin
    // starts.
    single<LocationService> {
        DefaultLocationService(
            context = androidContext(),
            locationProvider = get(),
            lifecycleOwner = lifecycleOwner,
            locationFlow = MutableSharedFlow(),
            hasRelevantPermissions = get()
        )
    }
}
