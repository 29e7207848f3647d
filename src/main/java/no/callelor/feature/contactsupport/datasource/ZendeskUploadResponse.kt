/*
 * Serializable shape of an object whose nested upload field carries a String token.
 */
package no.callelor.feature.contactsupport.datasource

import kotlinx.serialization.Serializable

@Serializable
internal data class ZendeskUploadResponse(
    val upload: Upload,
) {
    @Serializable
    data class Upload(val token: String)
}
