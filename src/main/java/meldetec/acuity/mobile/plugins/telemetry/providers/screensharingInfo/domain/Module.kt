/*
 * Registers one shared screensharing-info TelemetryProvider with Koin, looked up only by its
 * versioned name qualifier.
 */
package meldetec.acuity.mobile.plugins.telemetry.providers.screensharingInfo.domain

import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.providers.screensharingInfo.ScreensharingInfoProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

val screensharingInfoProviderModule = module {

    single<TelemetryProvider>(named("SCREENSHARING_INFO_PROVIDER@1.0.1")) {
        // A default MutableSharedFlow has no replay or buffer, so events emitted with no collector
        // are lost.
        ScreensharingInfoProvider(
            MutableSharedFlow(),
            get()
        )
    }
}
