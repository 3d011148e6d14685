/*
 * Builds the headers that sign a request body: the app installation id, a fresh nonce, and a
 * Base64 ECDSA signature over those two headers plus the body.
 */
package meldetec.acuity.mobile.security.networking

import meldetec.acuity.mobile.security.auth.RequestSigner
import meldetec.acuity.mobile.security.crypto.CryptoInteractor
import meldetec.acuity.mobile.security.device.binding.domain.repository.AppRepository
import com.google.api.client.util.Base64
import java.util.Calendar
import java.util.UUID

private const val APP_INSTALLATION_ID_HEADER_KEY = "appid"

private const val NONCE_HEADER_KEY = "nonce"

private const val SIGNATURE_HEADER_KEY = "signature"

class RequestSignerImpl(
    private val cryptoInteractor: CryptoInteractor,
    private val appRepository: AppRepository
) : RequestSigner {

    /**
     * Cached installation id. It stays null until the repository yields one, and the object then
     * signs nothing.
     */
    var id: String? = null

    init {
        id = getAppId()
    }

    private fun getAppId() = appRepository.getAppInstallation().getOrNull()?.appId

    override fun createSignatureHeaders(body: ByteArray): Map<String, String> {
        // Retries the lookup on each call until an id is cached, so a signer created with no id
        // can start signing once one exists.
        id = id ?: getAppId()
        if (id == null)
            return mapOf()

        // The nonce joins the id, the epoch millis and a random UUID, for example abc-1700-<uuid>.
        val nonce =
            "${id}-${Calendar.getInstance().timeInMillis}-${UUID.randomUUID()}"
        val signatureContent: Map<String, String> =
            mapOf(APP_INSTALLATION_ID_HEADER_KEY to id!!, NONCE_HEADER_KEY to nonce)
        val signature = cryptoInteractor.ecdsaSign(signatureContent, body)
        // A failed signature throws instead of returning unsigned headers. The result holds
        // exactly three entries.
        return signatureContent + (SIGNATURE_HEADER_KEY to
            Base64.encodeBase64String(signature.getOrNull() ?: error("Request signature could not be created")))
    }

}
