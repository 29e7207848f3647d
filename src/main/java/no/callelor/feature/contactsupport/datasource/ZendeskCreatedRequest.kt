/*
 * Serializable shape of an object whose nested request field carries a Long id.
 */
package no.callelor.feature.contactsupport.datasource

import kotlinx.serialization.Serializable

@Serializable
internal data class ZendeskCreatedRequest(
    val request: Request,
) {
    @Serializable
    data class Request(val id: Long)
}
