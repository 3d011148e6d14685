/*
 * Kotlinx-serializable payload pairing a Base64 document with its content hash, that hash's
 * signature and a correlation ID.
 */
package meldetec.acuity.mobile.fensatia.plugin

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class FilePresenceAttestationRequest(
    val correlationID: String,
    val base64Document: String,
    val contentHash: String,
    val hashSignature: String,
)
