// Stands in for the Algolia Kotlin client's model names (com.algolia.search.model).
package com.algolia.search.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * These are plain classes, so equal raw strings don't make equal values, unlike the client's data
 * classes.
 */
class ApplicationID(val raw: String)

class APIKey(val raw: String)

class IndexName(val raw: String)

class Attribute(val raw: String)

/** Written and read as a JSON string. */
@Serializable(with = ObjectID.Companion::class)
class ObjectID(val raw: String) {
    override fun toString() = raw

    companion object : KSerializer<ObjectID> {
        override val descriptor = PrimitiveSerialDescriptor("ObjectID", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: ObjectID) = encoder.encodeString(value.raw)
        override fun deserialize(decoder: Decoder) = ObjectID(decoder.decodeString())
    }
}
