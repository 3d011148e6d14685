package meldetec.acuity.mobile.device.binding.domain.api

import meldetec.acuity.mobile.device.binding.data.api.request.AppAssertionRequest
import meldetec.acuity.mobile.device.binding.data.api.request.AppAttestationRequest
import meldetec.acuity.mobile.device.binding.data.api.response.AppInstallationResponse

/**
 * Device Service API
 */
interface DeviceServiceApi {

    /**
     * Post App assertion
     *
     * @param requestBody App assertion request body
     * @return Result<[AppInstallationResponse]>
     */
    suspend fun postAppAssertion(requestBody: AppAssertionRequest): Result<AppInstallationResponse>

    /**
     * Post App attestation
     *
     * @param requestBody App attestation request body
     * @return Result<[AppInstallationResponse]>
     */
    suspend fun postAppAttestation(requestBody: AppAttestationRequest): Result<AppInstallationResponse>
}
