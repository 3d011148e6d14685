package meldetec.acuity.mobile.plugins.telemetry.core.network

import android.net.Uri
import android.util.Log
import meldetec.acuity.mobile.plugins.telemetry.core.NetworkConfig
import meldetec.acuity.mobile.plugins.telemetry.core.network.domain.TelemetryMetadata
import meldetec.acuity.mobile.plugins.telemetry.core.network.domain.TelemetryRequest
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.networking.NetworkClient
import com.google.gson.Gson
import com.instana.android.Instana
import java.net.HttpURLConnection

/**
 * Implementation of [TelemetryApi] for handling network operations related to telemetry.
 *
 * This class interacts with the backend service to post telemetry events, including metadata
 * such as app installation details and session information.
 *
 * @param networkClient The network client used for making network requests.
 * @param config The network configuration containing the base URI.
 * @param appRepository The repository for accessing app installation details.
 */
class TelemetryApiImpl(
    private val networkClient: NetworkClient,
    private val config: NetworkConfig,
    private val appRepository: AppRepository
) : TelemetryApi {

    companion object {
        const val ROUTE = "/api/telemetry-service/v1/telemetry/ingest-generic-analytic-events"
    }

    /**
     * Extracts telemetry metadata from the provided data and additional app-specific information.
     *
     * @param data A map containing telemetry event data.
     * @return A list of [TelemetryMetadata] objects.
     */
    private fun telemetryMetadata(data: Map<String, List<String>>): List<TelemetryMetadata> {
        val list = data.map {
            // List values are flattened with toString(), so ["a", "b"] is sent as the single
            // string "[a, b]", not as a JSON array.
            TelemetryMetadata(it.key, it.value.toString())
        }.toMutableList()

        // Fetched once, so appId and certId come from the same result; a failed lookup just leaves
        // both out.
        val appInstallation = appRepository.getAppInstallation()

        appInstallation.getOrNull()?.appId?.also {
            list.add(TelemetryMetadata("appId", it))
        }

        appInstallation.getOrNull()?.certId?.toString()?.also {
            list.add(TelemetryMetadata("certId", it))
        }

        // Added only while a session id exists; null is skipped.
        Instana.sessionId?.also {
            list.add(TelemetryMetadata("sessionId", it))
        }
        return list
    }

    /**
     * Posts telemetry events to the backend service.
     *
     * @param data A map containing telemetry event data.
     * @return [Result.success] if the operation succeeds, [Result.failure] otherwise.
     */
    override suspend fun postTelemetryEvents(
        data: Map<String, List<String>>
    ): Result<Boolean> {
        // Built outside the try, so exceptions from the repository or Gson reach the caller
        // instead of becoming Result.failure.
        val payload = Gson().toJson(
            TelemetryRequest(
                metadata = telemetryMetadata(data)
            )
        )
        try {
            val response = networkClient.post(
                Uri.parse("${config.baseUri}$ROUTE"),
                payload,
                mapOf("Content-Type" to "application/json"),
                false
            )

            // A failed Result from the client is logged and passed back without throwing.
            response.exceptionOrNull()?.let {
                Log.e(this.javaClass.name, it.message ?: "")
                return Result.failure(it)
            }

            val responseBody = response.getOrThrow()
            // Only 200 counts; other 2xx codes such as 201 or 204 end in success(false).
            if (responseBody.code == HttpURLConnection.HTTP_OK) {
                return Result.success(true)
            }
        } catch (ex: Exception) {
            Log.e(this.javaClass.name, ex.toString())
            return Result.failure(ex)
        }
        // The request completed with a non-200 code, which is reported as false rather than as a
        // failure.
        return Result.success(false)
    }
}
