/*
 * Lets kotlinx.serialization write a java.net.URL as its string form and read it back, under a
 * string primitive descriptor.
 */
package meldetec.acuity.mobile.security.networking

import java.net.URL
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object URLSerializer : KSerializer<URL> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "URLSerializer", PrimitiveKind.STRING
    )

    /**
     * Invalid text makes the URL constructor throw MalformedURLException, which fails decoding.
     */
    override fun deserialize(decoder: Decoder): URL = URL(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: URL) {
        encoder.encodeString(value.toString())
    }
}
