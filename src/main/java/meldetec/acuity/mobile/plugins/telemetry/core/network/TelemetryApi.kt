package meldetec.acuity.mobile.plugins.telemetry.core.network

/**
 * Interface for telemetry API operations.
 */
interface TelemetryApi {
    /**
     * Each map entry becomes one metadata item in the request body.
     */
    suspend fun postTelemetryEvents(data: Map<String, List<String>>): Result<Boolean>
}
