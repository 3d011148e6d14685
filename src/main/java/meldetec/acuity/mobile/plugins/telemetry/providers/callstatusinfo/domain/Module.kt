package meldetec.acuity.mobile.plugins.telemetry.providers.callstatusinfo.domain

import meldetec.acuity.mobile.plugins.telemetry.core.TelemetryProvider
import meldetec.acuity.mobile.plugins.telemetry.providers.callstatusinfo.CallStatusInfoProvider
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module that provides [CallStatusInfoProvider].
 *
 * This module registers a singleton [TelemetryProvider] that tracks the user's call status information,
 * such as whether the user is currently in a call.
 *
 * ### Provided Dependencies:
 * - [CallStatusInfoProvider]: A [TelemetryProvider] implementation that gathers call state changes
 *   and emits [CallStatusDTO] updates via a [MutableSharedFlow].
 * - [MutableSharedFlow<CallStatusDTO>]: A hot flow used to emit call status events.
 * - `Context`: Required for checking call status.
 *
 * ### Usage:
 * Inject `TelemetryProvider` to access call status updates.
 */
val callStatusInfoProviderModule = module {
    // The named qualifier lets several TelemetryProvider singletons be registered side by side.
    single<TelemetryProvider>(named(CallStatusInfoProvider.MODULE_NAME)) {
        // A default MutableSharedFlow has no replay, so a collector that subscribes late never
        // sees earlier call states.
        CallStatusInfoProvider(
            onCallFlow = MutableSharedFlow(), // Hot flow to emit call status changes
            context = get() // Context resolved from Koin
        )
    }
}
