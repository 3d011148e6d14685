/*
 * Holds a Base64 selfie with its content hash, hash signature and correlation ID for kotlinx
 * serialization.
 */
package meldetec.acuity.mobile.fensatia.plugin

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class and its properties.
 */
@Serializable
@Keep
data class SelfiePresenceAttestationRequest constructor(
    val correlationID: String,
    val base64Selfie: String,
    val contentHash: String,
    val hashSignature: String,
)
