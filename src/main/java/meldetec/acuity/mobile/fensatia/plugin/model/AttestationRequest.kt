/*
 * Serializable request holding a byte string and a Descriptor that DescriptorSerializer decodes
 * from Base64 JSON.
 */
package meldetec.acuity.mobile.fensatia.plugin.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AttestationRequest(
        val byteRepresentation: String,
        @Serializable(DescriptorSerializer::class)
        var descriptor: Descriptor,
)
