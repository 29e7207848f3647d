/*
 * Sets up shared Ktor client behaviour: responses with failing statuses throw, timeouts are fixed,
 * and JSON decoding ignores unknown keys.
 */
package no.callelor.feature.contactsupport.datasource

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

internal object ClientConfigurator {
    fun configure(config: HttpClientConfig<*>) {
        // With this on, Ktor's default validation throws for failing statuses, so callers only get
        // successful responses.
        config.expectSuccess = true
        config.install(HttpTimeout) { configureTimeouts() }
        config.install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }

    private fun HttpTimeoutConfig.configureTimeouts() {
        // Values are milliseconds: five minutes per request, twenty seconds to connect, one minute
        // of socket silence.
        requestTimeoutMillis = 300000L
        connectTimeoutMillis = 20000L
        socketTimeoutMillis = 60000L
    }
}
