/*
 * Builds a Ktor client on the CIO engine, taking its timeouts, status checking and JSON setup from
 * ClientConfigurator.
 */
package no.callelor.feature.contactsupport.datasource

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO

internal object HttpClientFactory {

    fun createHttpClient(): HttpClient = HttpClient(CIO) { configureClient() }

    private fun HttpClientConfig<*>.configureClient() = ClientConfigurator.configure(this)
}
