/*
 * Builds a Gson that maps camelCase fields to snake_case JSON keys and handles Instant and URI
 * values.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.net.URI
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

internal object GsonFactory {

    /**
     * Reads the element as a string and passes it to URI's constructor, which throws on malformed
     * syntax; it only deserializes, so URI writing stays with Gson's default.
     */
    val uriDeserializer = JsonDeserializer<URI> { json, typeOfT, context -> URI(json.asString) }

    private val instantTypeAdapter: TypeAdapter<Instant> = object : TypeAdapter<Instant>() {

        // Writes the instant as offset text in the device's default zone, so the moment survives a
        // round trip but the zone does not.
        override fun write(out: JsonWriter, value: Instant?) {
            when (value) {
                null -> out.nullValue()
                else -> out.value(value.atCurentZone().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))
            }
        }

        override fun read(reader: JsonReader): Instant? {
            return when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                else -> {
                    // The text needs an explicit offset; without one ZonedDateTime.parse throws
                    // DateTimeParseException.
                    reader.nextString()
                        .let { value -> ZonedDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }
                        .toInstant()
                }
            }
        }
    }

    fun Instant.atCurentZone(): ZonedDateTime = this.atZone(ZoneId.systemDefault())

    fun get(): Gson {
        return GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Instant::class.java, instantTypeAdapter)
            .registerTypeAdapter(URI::class.java, uriDeserializer)
            .create()
    }
}
