/*
 * Registers this app installation with the device service and later re-verifies it, each time over
 * a session key derived by CryptoInteractor. register derives a REGISTER key and encrypts a
 * payload of device data plus any stored certificate id. It posts that as an attestation, decrypts
 * the reply with the same key, stores the server public key and saves the resulting
 * AppInstallation. verify gets an installation through getAppInstallation, which falls back to
 * register when the repository reports Resources.NotFoundException. It then runs the same round
 * trip as an assertion under a VERIFY key and saves only the new status. Both flows return Result
 * and map every failure onto an AppInstallationError.
 */
package meldetec.acuity.mobile.device.binding.domain.usecase

import android.content.res.Resources
import androidx.annotation.Keep
import meldetec.acuity.mobile.device.binding.data.api.request.AppAssertionRequest
import meldetec.acuity.mobile.device.binding.data.api.request.AppAttestationRequest
import meldetec.acuity.mobile.device.binding.data.api.response.AppInstallationResponse
import meldetec.acuity.mobile.device.binding.domain.api.DeviceServiceApi
import meldetec.acuity.mobile.device.binding.domain.entity.AppAssertionRequestPayload
import meldetec.acuity.mobile.device.binding.domain.entity.AppAssertionResponsePayload
import meldetec.acuity.mobile.device.binding.domain.entity.AppAttestationRequestPayload
import meldetec.acuity.mobile.device.binding.domain.entity.AppAttestationResponsePayload
import meldetec.acuity.mobile.device.binding.domain.entity.AppInstallationError
import meldetec.acuity.mobile.device.binding.domain.entity.AppInstallationErrorType
import meldetec.acuity.mobile.device.binding.domain.entity.RegistrationDeviceInfo
import meldetec.acuity.mobile.device.binding.domain.repository.KeyRepository
import meldetec.acuity.mobile.security.crypto.CryptoError
import meldetec.acuity.mobile.security.crypto.CryptoInteractor
import meldetec.acuity.mobile.security.device.Device
import meldetec.acuity.mobile.security.device.binding.domain.entity.AppInstallation
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import meldetec.acuity.mobile.security.storage.SecureDataStorage
import meldetec.acuity.mobile.security.utils.KeystoreUtilsWrapper
import com.google.api.client.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.instana.android.Instana
import com.soldato.container.DataModels.Exceptions.ContainerException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException
import org.json.JSONObject

/**
 * Holds no mutable state of its own: each call derives a fresh session key, so register and verify
 * share only what the repositories and secure storage persist.
 */
class AppInstallationUseCase(
    private val cryptoInteractor: CryptoInteractor, private val keyRepository: KeyRepository,
    private val appRepository: AppRepository, private val deviceServiceApi: DeviceServiceApi,
    private val deviceInfo: Device, private val secureDataStorage: SecureDataStorage,
    private val keystoreUtils: KeystoreUtilsWrapper
) {


    /**
     * Decoded response payloads may carry extra fields without failing, but a missing required
     * field still throws SerializationException, which the flows report as JSON_CONVERSION_ERROR.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Built in the clear next to the ciphertext in both request types, and filled the same way by
     * both prepare methods from one SymKeyResponse and two encryption results. kotlinx
     * serialization writes the property names a through h as the JSON keys, so renaming a field
     * changes what is sent.
     */
    @Serializable
    @Keep
    data class Metadata(
        // Base64 hashed session key
        val a: String,
        // Private key length
        val b: Int,
        // Public key length
        val c: Int,
        // Base64 IV of the encrypted payload
        val d: String,
        // Base64 cipher of the encrypted version marker
        val e: String,
        // Base64 IV of the encrypted version marker
        val f: String,
        // Base64 device public key
        val g: String,
        // Base64 server public key
        val h: String
    )

    /**
     * Create the RegistrationDeviceInfo object
     *
     * @param deviceInfo
     */
    private fun createRegistrationDeviceInfo(deviceInfo: Device): RegistrationDeviceInfo {
        /**
         * OS and hardware fields come from deviceInfo.system, but the fingerprint flag comes from
         * keystoreUtils.hasEnrolledBiometrics, so it reflects biometric enrollment at the moment
         * of the call.
         */
        return RegistrationDeviceInfo(
            appVersion = "3.1.12", osType = deviceInfo.system.platform,
            osVersion = deviceInfo.system.osVersion,
            deviceMake = deviceInfo.system.manufacturer,
            deviceModel = deviceInfo.system.model,
            androidFingerprint = keystoreUtils.hasEnrolledBiometrics)
    }

    /**
     * Get the emCertId from secureDataStorage
     *
     * @return the emCertId, or null if no emCert is stored
     */
    private fun getEmCertId(): Long? {
        // The stored emCert value is parsed as a JSON object string; org.json getString throws
        // JSONException when emCertId is absent, which register reports as UNKNOWN.
        val emCert = secureDataStorage.get("emCert")
        return if (emCert != null) {
            val jsonObj = JSONObject(emCert)
            var emCertId = jsonObj.getString("emCertId")
            // A non-numeric id becomes null rather than an error: "12345" gives 12345, "12a" gives
            // null, so the payload then has a null certId, just as when no emCert is stored.
            emCertId.toLongOrNull()
        } else {
            null
        }
    }

    /**
     * Prepare the AppAssertionRequest
     *
     * @param sessionSymKeyResponse
     */
    private fun prepareAppAssertionRequest(sessionSymKeyResponse: CryptoInteractor.SymKeyResponse): AppAssertionRequest {

        // Gson serializes the whole Device by reflection into one string, which then sits as a
        // string value inside the kotlinx-encoded payload, so it travels as escaped JSON within
        // JSON.
        val deviceInfoString = Gson().toJson(deviceInfo)
        val payloadEnc = json.encodeToString(
            AppAssertionRequestPayload(
                deviceCharacteristics = deviceInfoString,
                supportIta = true
            )
        ).toByteArray()

        // The payload and the version marker are encrypted separately under the same session key,
        // each with its own IV. Only the payload cipher goes in the request body; its IV, the
        // marker cipher and the marker IV travel in Metadata.
        val encryptedAppInstEnc = cryptoInteractor.encryptDataWithAES(
            plaintext = payloadEnc, key = sessionSymKeyResponse.key
        ).getOrThrow()

        // Fixed marker bytes for the assertion path; the attestation path encrypts a different
        // literal in the same way.
        val appVerEnc = "TestVer".toByteArray()
        val encryptedAppVer = cryptoInteractor.encryptDataWithAES(
            plaintext = appVerEnc, key = sessionSymKeyResponse.key
        ).getOrThrow()

        var metadata: Metadata = Metadata(
            a = Base64.encodeBase64String(sessionSymKeyResponse.hashedKey),
            b = sessionSymKeyResponse.privKeyLength,
            c = sessionSymKeyResponse.pubKeyLength,
            d = Base64.encodeBase64String(encryptedAppInstEnc.iv),
            e = Base64.encodeBase64String(encryptedAppVer.cipher),
            f = Base64.encodeBase64String(encryptedAppVer.iv),
            g = Base64.encodeBase64String(sessionSymKeyResponse.devicePubKey),
            h = Base64.encodeBase64String(sessionSymKeyResponse.serverPubkey)
        )

        // Unlike the attestation request, this one has no top-level devicePubKey; the device key
        // appears only as Metadata field g.
        val appAssertionRequest = AppAssertionRequest(
            encryptedPayload = Base64.encodeBase64String(encryptedAppInstEnc.cipher),
            metadata = metadata
        )

        return appAssertionRequest
    }

    /**
     * Prepare the AppAttestationRequest
     *
     * @param sessionSymKeyResponse
     */
    private fun prepareAppAttestationRequest(
        sessionSymKeyResponse: CryptoInteractor.SymKeyResponse
    ): AppAttestationRequest {

        val emCertId = getEmCertId()

        val deviceInfoString = Gson().toJson(deviceInfo)
        // The attestation payload adds the registration device info and the certificate id to the
        // device characteristics the assertion payload holds; both set supportIta to true.
        val regDeviceInfo = createRegistrationDeviceInfo(deviceInfo)

        // Prepare the payload
        val payloadEnc = json.encodeToString(
            AppAttestationRequestPayload(
                certId = emCertId,
                deviceCharacteristics = deviceInfoString,
                deviceInfo = regDeviceInfo,
                supportIta = true
            )
        ).toByteArray()

        val encryptedAppInstEnc = cryptoInteractor.encryptDataWithAES(
            plaintext = payloadEnc, key = sessionSymKeyResponse.key
        ).getOrThrow()

        val appVerEnc = "TestReg".toByteArray()
        val encryptedAppVer = cryptoInteractor.encryptDataWithAES(
            plaintext = appVerEnc, key = sessionSymKeyResponse.key
        ).getOrThrow()

        // The same Base64 text as Metadata field g, sent a second time as a top-level request
        // field.
        val devicePayloadPubKey =
            Base64.encodeBase64String(sessionSymKeyResponse.devicePubKey)

        val metaData: Metadata = Metadata(
            a = Base64.encodeBase64String(sessionSymKeyResponse.hashedKey),
            b = sessionSymKeyResponse.privKeyLength,
            c = sessionSymKeyResponse.pubKeyLength,
            d = Base64.encodeBase64String(encryptedAppInstEnc.iv),
            e = Base64.encodeBase64String(encryptedAppVer.cipher),
            f = Base64.encodeBase64String(encryptedAppVer.iv),
            g = Base64.encodeBase64String(sessionSymKeyResponse.devicePubKey),
            h = Base64.encodeBase64String(sessionSymKeyResponse.serverPubkey)
        )

        val appAttestationRequest = AppAttestationRequest(
            devicePubKey = devicePayloadPubKey,
            encryptedPayload = Base64.encodeBase64String(encryptedAppInstEnc.cipher),
            metadata = metaData
        )

        return appAttestationRequest
    }

    /**
     * Get the app installation from the repository, registering the app
     * when no installation is found
     */
    suspend fun getAppInstallation(): Result<AppInstallation> {
        // The return inside the inline onFailure lambda returns from getAppInstallation itself.
        // Only a NotFoundException triggers register; any other failure, or a success, comes back
        // unchanged.
        return appRepository.getAppInstallation().onFailure {
            if (it is Resources.NotFoundException) {
                return register()
            }
        }
    }

    /**
     * Fully handles the register scenario, this includes
     * running the following steps
     *  1- derives the session key for the register operation
     *  2- posts the attestation request
     *  3- parse the response body
     *  4- update the app repository with the new app installation status and info
     *
     * @return the new app installation
     */
    suspend fun register(): Result<AppInstallation> {
        // runCatching plus fold turns every thrown exception into a failed Result. The when picks
        // the first matching type: for example UnknownHostException gives CONNECTION_ERROR and
        // SSLHandshakeException gives SSL_PINNING_FAILED. A ContainerException is replaced by a
        // plain Throwable holding only its code and message, so its own stack trace is not kept as
        // the cause.
        return runCatching {
            // Derived first because the same key both encrypts the request and later decrypts the
            // response, so it is held for the whole call.
            val sessionSymKeyResponse: CryptoInteractor.SymKeyResponse =
                cryptoInteractor.deriveSessionSymmetricKey(CryptoInteractor.Operation.REGISTER).getOrThrow()

            val appAttestationRequest: AppAttestationRequest = prepareAppAttestationRequest(
                sessionSymKeyResponse
            )

            // Post the request to the server, and get the response
            val appAttestationResponse: AppInstallationResponse =
                deviceServiceApi.postAppAttestation(appAttestationRequest).getOrThrow()

            // The response payload arrives as Base64 text and is decoded to raw bytes before
            // decryption with the session key from this call.
            val decodedEncInstPayload =
                Base64.decodeBase64(appAttestationResponse.encryptedAppInstPayload)
            val plainPayload = cryptoInteractor.decryptDataWithAES(
                decodedEncInstPayload, sessionSymKeyResponse.key
            ).getOrThrow()

            // A malformed payload here raises a kotlinx SerializationException, not Gson's
            // JsonSyntaxException. It is reported as JSON_CONVERSION_ERROR.
            val parsed =
                json.decodeFromString<AppAttestationResponsePayload>(plainPayload.toString(Charsets.UTF_8))

            // Runs before the installation is saved. If getOrThrow fails here, the flow stops and
            // storeAppInstallation is never reached.
            keyRepository.storeServerPublicKey(
                Base64.decodeBase64(parsed.appServerPublicKey)
            ).getOrThrow()

            // Identify the user in Instana
            Instana.userId = parsed.certId.toString()

            // All three fields come from the decrypted server reply; nothing from the request is
            // carried over.
            val appInstallation = AppInstallation(
                appId = parsed.generatedAppId, status = parsed.status, certId = parsed.certId
            )

            // From here on, getAppInstallation finds this entry, so later verify calls skip
            // registration.
            appRepository.storeAppInstallation(appInstallation)

            appInstallation
        }.fold(
            onSuccess = { Result.success(it) },
            onFailure = { error ->
                Result.failure(
                    when (error) {
                        is AppInstallationError -> error
                        is CryptoError -> AppInstallationError(AppInstallationErrorType.CRYPTO_ERROR, error)
                        is JsonSyntaxException, is SerializationException -> AppInstallationError(AppInstallationErrorType.JSON_CONVERSION_ERROR, error)
                        is UnknownHostException, is SocketTimeoutException, is ConnectException, is StreamResetException, is SocketException, is ConnectionShutdownException -> AppInstallationError(AppInstallationErrorType.CONNECTION_ERROR, error)
                        is CertPathValidatorException, is SSLPeerUnverifiedException, is SSLHandshakeException, is SSLException -> AppInstallationError(AppInstallationErrorType.SSL_PINNING_FAILED, error)
                        is ContainerException -> AppInstallationError(
                            AppInstallationErrorType.UNKNOWN, Throwable("${error.errorCode} ${error.errorMsg}")
                        )
                        else -> AppInstallationError(AppInstallationErrorType.UNKNOWN, error)
                    }
                )
            }
        )
    }

    /**
     * Fully handles the verify scenario, this includes
     * running the following steps
     *  1- derives the session key for the verify operation
     *  2- posts the assertion request
     *  3- parse the response body
     *  4- update the app repository with the new app installation status
     *
     * @return the updated app installation
     */
    suspend fun verify(): Result<AppInstallation> {
        // Failures are mapped exactly as in register. An AppInstallationError from a nested
        // register, already mapped there, passes through unchanged via the first branch.
        return runCatching {
            // On a fresh install this registers first, so one verify call can make two server
            // round trips: attestation, then assertion.
            val appInstallation = getAppInstallation().getOrThrow()
            // A separate VERIFY key is derived here, independent of any REGISTER key that
            // getAppInstallation may have just used.
            val sessionSymKeyResponse: CryptoInteractor.SymKeyResponse =
                cryptoInteractor.deriveSessionSymmetricKey(CryptoInteractor.Operation.VERIFY).getOrThrow()

            val appAssertionRequest: AppAssertionRequest = prepareAppAssertionRequest(
                sessionSymKeyResponse = sessionSymKeyResponse
            )

            // Post the request to the server, and get the response
            val appAssertionResponse: AppInstallationResponse =
                deviceServiceApi.postAppAssertion(appAssertionRequest).getOrThrow()

            val decodedEncInstPayload =
                Base64.decodeBase64(appAssertionResponse.encryptedAppInstPayload)
            val plainPayload = cryptoInteractor.decryptDataWithAES(
                decodedEncInstPayload, sessionSymKeyResponse.key
            ).getOrThrow()

            // Of the decoded reply, only the status is used below.
            val parsed =
                json.decodeFromString<AppAssertionResponsePayload>(plainPayload.toString(Charsets.UTF_8))

            // appId and certId are kept from the stored installation; only the status comes from
            // the server, so verify cannot change the identity of the installation.
            val updatedAppInstallation = AppInstallation(
                appId = appInstallation.appId,
                status = parsed.status,
                certId = appInstallation.certId
            )

            // Overwrites the stored installation with the new status; the updated value is also
            // what verify returns.
            appRepository.storeAppInstallation(updatedAppInstallation)

            updatedAppInstallation
        }.fold(
            onSuccess = { Result.success(it) },
            onFailure = { error ->
                Result.failure(
                    when (error) {
                        is AppInstallationError -> error
                        is CryptoError -> AppInstallationError(AppInstallationErrorType.CRYPTO_ERROR, error)
                        is JsonSyntaxException, is SerializationException -> AppInstallationError(AppInstallationErrorType.JSON_CONVERSION_ERROR, error)
                        is UnknownHostException, is SocketTimeoutException, is ConnectException, is StreamResetException, is SocketException, is ConnectionShutdownException -> AppInstallationError(AppInstallationErrorType.CONNECTION_ERROR, error)
                        is CertPathValidatorException, is SSLPeerUnverifiedException, is SSLHandshakeException, is SSLException -> AppInstallationError(AppInstallationErrorType.SSL_PINNING_FAILED, error)
                        is ContainerException -> AppInstallationError(
                            AppInstallationErrorType.UNKNOWN, Throwable("${error.errorCode} ${error.errorMsg}")
                        )
                        else -> AppInstallationError(AppInstallationErrorType.UNKNOWN, error)
                    }
                )
            }
        )
    }

}
