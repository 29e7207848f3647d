/*
 * Calls the help desk's HTTP API through a Ktor client: uploadFile posts a file's bytes and
 * returns the upload token, and createRequest posts a JSON request and returns its numeric id.
 * Both require a 201 status and a usable value, or else throw IllegalStateException. This object
 * holds the client, so close shuts it down.
 */
package no.callelor.feature.contactsupport.datasource

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.util.cio.readChannel
import java.io.File

internal class ZendeskSupportClient(
    private val httpClient: HttpClient = HttpClientFactory.createHttpClient(),
    /** The help desk's address, from the zendesk.url setting. */
    private val baseUrl: String = System.getProperty("zendesk.url") ?: "https://helpdesk.example",
) : ZendeskSupportApi {

    override suspend fun uploadFile(
        file: File,
        filename: String,
        contentType: String,
    ): String {
        val httpResponse = httpClient.post("$baseUrl/api/v2/uploads") {
            parameter("filename", filename)
            this.contentType(ContentType.parse(contentType))
            // The file is sent as a byte channel rather than read whole into memory.
            setBody(file.readChannel())
        }
        // Statuses that fail validation have already thrown, so this check rejects other
        // successful codes such as 200.
        check(httpResponse.status == HttpStatusCode.Created) { "Zendesk upload HTTP ${httpResponse.status.value}" }
        val token = httpResponse.body<ZendeskUploadResponse>().upload.token
        check(token.isNotBlank()) { "Zendesk response missing upload token" }
        return token
    }

    override suspend fun createRequest(
        request: ZendeskRequest,
    ): Long {
        val httpResponse = httpClient.post("$baseUrl/api/v2/requests") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }
        check(httpResponse.status == HttpStatusCode.Created) { "Zendesk request HTTP ${httpResponse.status.value}" }
        val id = httpResponse.body<ZendeskCreatedRequest>().request.id
        check(id > 0L) { "Zendesk response missing request id" }
        return id
    }

    override fun close() = httpClient.close()
}
