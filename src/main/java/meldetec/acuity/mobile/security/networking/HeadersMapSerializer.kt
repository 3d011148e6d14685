/*
 * Converts a header map to and from JSON with kotlinx.serialization. Decoding accepts any JSON
 * primitive as a value and keeps its text, while encoding writes every value as a JSON string.
 */
package meldetec.acuity.mobile.security.networking

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonPrimitive

object HeadersMapSerializer : KSerializer<Map<String, String>> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("HeadersMapSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Map<String, String> {
        // JsonPrimitive values need a Json decoder; {"a":1,"b":true} decodes to a="1" and
        // b="true", and a JSON null becomes the text null.
        val mapSerializer = MapSerializer(String.serializer(), JsonPrimitive.serializer())
        val strMap = mapSerializer.deserialize(decoder)
        val modMap: MutableMap<String, String> = mutableMapOf()
        strMap.forEach { (k, v) -> modMap[k] = v.content }
        return modMap
    }

    override fun serialize(encoder: Encoder, value: Map<String, String>) {
        val mapSerializer = MapSerializer(String.serializer(), String.serializer())
        mapSerializer.serialize(encoder, value)
    }
}
