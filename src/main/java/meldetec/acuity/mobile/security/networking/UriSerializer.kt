/*
 * Lets kotlinx.serialization store an Android Uri as its string and rebuild it with toUri, under a
 * string primitive descriptor.
 */
package meldetec.acuity.mobile.security.networking

import android.net.Uri
import androidx.core.net.toUri
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UriSerializer :
    KSerializer<Uri> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "UriSerializer", PrimitiveKind.STRING
    )

    /**
     * Uri parsing is lenient, so malformed text still decodes rather than throwing, unlike the URL
     * serializer.
     */
    override fun deserialize(decoder: Decoder): Uri = decoder.decodeString().toUri()

    override fun serialize(encoder: Encoder, value: Uri) {
        encoder.encodeString(value.toString())
    }
}
