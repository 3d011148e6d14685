/*
 * Records an audit entry for a selfie or a file. It base64-decodes the request's content, hashes
 * the bytes with SHA-256, signs the hash with ECDSA through the interactor, and posts a JSON body
 * to one of two paths under the configured base URL. The audit type picks both the path and the
 * body class. Only non-selfie audits send a bearer token from the session repository. Any
 * exception thrown inside invoke, including a response other than 204, is captured by runCatching
 * and returned as a failed Result.
 */
package meldetec.acuity.mobile.fensatia.plugin

import android.net.Uri
import android.util.Base64
import android.util.Log
import meldetec.acuity.mobile.fensatia.plugin.model.AttestationRequest
import meldetec.acuity.mobile.security.crypto.Crypto
import meldetec.acuity.mobile.security.crypto.CryptoInteractor
import meldetec.acuity.mobile.security.networking.NetworkClient
import meldetec.acuity.mobile.security.networking.SessionRepository
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class AddAuditEntryUsecase(
    private val auditNetworkConfig: AuditNetworkConfig,
    private val crypto: Crypto,
    private val cryptoInteractor: CryptoInteractor,
    private val networkClient: NetworkClient,
    private val sessionRepository: SessionRepository
) {
    private val TAG = AddAuditEntryUsecase::class.simpleName

    suspend fun invoke(attestationRequest: AttestationRequest): Result<Unit> {
        return runCatching {
            // generate sha256 hash of the base64-decoded attestationRequest byteRepresentation
            val decoded = Base64.decode(attestationRequest.byteRepresentation.toByteArray(), Base64.DEFAULT)
            // The digest covers the decoded bytes, while the request body later carries the
            // original base64 text; getOrThrow turns a hashing failure into an exception that
            // runCatching captures.
            val hash = crypto.generateSha256Hash(decoded).getOrThrow()
            // sign the hash with the cryptoInteractor
            val signature = cryptoInteractor.ecdsaSign(emptyMap(), hash).getOrThrow()

            // encode signature to base64
            val signatureBase64 = Base64.encodeToString(signature, Base64.DEFAULT)

            val headers = mutableMapOf(
                "Content-Type" to "application/json",
            )

            // Choose endpoint based on audit type
            val endpoint = if (attestationRequest.descriptor.auditType == "SELFIE") {
                // Reached only when auditType equals "SELFIE" exactly; any other value, including
                // "selfie", takes the file branch.
                ADD_SELFIE_AUDIT_PATH
            } else {
                // Add auth token for file audits
                val authToken = sessionRepository.bearerToken.get()
                // A null token fails at the !! with NullPointerException, and a blank one raises
                // BearerTokenNotSetException; either ends invoke as a failed Result before any
                // request is sent.
                if (authToken!!.isBlank()) throw BearerTokenNotSetException()
                headers["Authorization"] = "Bearer $authToken"

                ADD_FILE_AUDIT_PATH
            }

            // Repeats the endpoint test, so path and body type always match; contentHash is
            // lowercase hex, so a 32-byte SHA-256 digest becomes 64 characters.
            val bodyJson = if (attestationRequest.descriptor.auditType == "SELFIE") {
                // Build typed request object for selfie audit
                val selfieRequest = SelfiePresenceAttestationRequest(
                    correlationID = attestationRequest.descriptor.correlationID,
                    base64Selfie = attestationRequest.byteRepresentation,
                    contentHash = hash.toHex(),
                    hashSignature = signatureBase64
                )
                Json.encodeToString(selfieRequest)
            } else {
                // Build typed request object for file audit
                val fileRequest = FilePresenceAttestationRequest(
                    correlationID = attestationRequest.descriptor.correlationID,
                    base64Document = attestationRequest.byteRepresentation,
                    contentHash = hash.toHex(),
                    hashSignature = signatureBase64
                )
                Json.encodeToString(fileRequest)
            }

            val url =
                Uri.parse(auditNetworkConfig.baseUrl.toString() + endpoint)
            // send a post request to the audit endpoint
            val response = networkClient.post(
                url = url,
                body = bodyJson,
                headers = headers
            ).onFailure {
                // Logs and rethrows, so a network failure escapes to runCatching; getOrThrow only
                // unwraps the success value.
                Log.e(TAG, "Unable to add audit entry: ", it)
                throw it
            }.getOrThrow()
            Log.d(TAG, "Response from $endpoint: $response")
            // Only 204 counts as success; any other code, even 200, becomes
            // SecureAuditServiceException carrying the code and message.
            if (response.code != 204)
                throw SecureAuditServiceException(response.code, response.message)
        }
    }

    companion object {
        private const val ADD_FILE_AUDIT_PATH =
            "/api/secure-audit/v1/add/audit/file-presence-attestation"
        private const val ADD_SELFIE_AUDIT_PATH =
            "/api/secure-audit/v1/add/audit/selfie-attestation"
    }
}

// Lowercase hex representation of the bytes
fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
