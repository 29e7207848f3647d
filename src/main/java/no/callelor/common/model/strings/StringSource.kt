/*
 * Loads UTF-8 texts from a class-path properties file on first use. A missing file fails with
 * NullPointerException, and a missing key fails with IllegalStateException.
 */
package no.callelor.common.model.strings

import java.util.Properties

/** The app's texts, read from the plain strings file on the class path. */
class StringSource(private val resource: String = "/strings.properties") {
    private val strings by lazy {
        Properties().apply {
            StringSource::class.java.getResourceAsStream(resource)!!.reader(Charsets.UTF_8).use(::load)
        }
    }

    fun load(key: String): String = strings.getProperty(key) ?: error("No string for $key")
}
