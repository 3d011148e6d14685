/*
 * Maps a Descriptor to a single string field: reading decodes the Base64 text without line
 * wrapping, reads the bytes as UTF-8 JSON and parses a Descriptor from it.
 */
package meldetec.acuity.mobile.fensatia.plugin.model

import android.util.Base64
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

internal object DescriptorSerializer : KSerializer<Descriptor> {
    /**
     * A primitive string kind makes the field one JSON string, not a nested object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("DescriptorSerializer", PrimitiveKind.STRING)

    // The incoming value is Base64-encoded JSON of a Descriptor
    override fun deserialize(decoder: Decoder): Descriptor {
        val rawDescriptor = decoder.decodeString()
        // Bad Base64 or invalid JSON throws rather than returning a Descriptor.
        return Json.decodeFromString<Descriptor>(Base64.decode(rawDescriptor,Base64.NO_WRAP).toString(Charsets.UTF_8))
    }

    override fun serialize(encoder: Encoder, value: Descriptor) {
        encoder.encodeString(value.toString())
    }
}
