/*
 * Registers the security controls provider in Koin as one shared TelemetryProvider, built from a
 * new MutableSharedFlow and the container's AppIntegrityInfo.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.securitycontrols.domain

import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.providers.securitycontrols.SecurityControlsProvider
import meldetec.acuity.mobile.security.threats.AppIntegrityInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

val securityControlProviderModule = module {
    // This binding is found only when a lookup gives this exact qualifier name as well as the
    // TelemetryProvider type.
    single<TelemetryProvider>(qualifier = named("APP_INTEGRITY_INFO_PROVIDER@1.0.1")) {
        SecurityControlsProvider(
            MutableSharedFlow(),
            get<AppIntegrityInfo>()
        )
    }
}
