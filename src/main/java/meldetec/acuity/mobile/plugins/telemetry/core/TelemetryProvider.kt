package meldetec.acuity.mobile.plugins.telemetry.core

import meldetec.acuity.mobile.plugins.telemetry.helpers.TelemetryPermission
import kotlinx.coroutines.flow.Flow

/**
 * Interface describing all telemetry providers
 */
interface TelemetryProvider {

    /**
     * This provider's name
     */
    val name: String

    /**
     * Holds all events this provider emits
     */
    val events: Flow<TelemetryEvent>

    /**
     * Starts this provider
     */
    fun initModule()

    /**
     * Provide any required permissions for this provider to function
     */
    fun permissions(): Set<TelemetryPermission>
}
