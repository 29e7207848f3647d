/*
 * Exposes the kotlinx.serialization serializer of the nested ZendeskCreatedRequest.Request type
 * through a standalone object by delegating to its serializer().
 */
package no.callelor.feature.contactsupport.datasource

import kotlinx.serialization.KSerializer

internal object ZendeskCreatedRequestRequestCompanion {
    fun serializer(): KSerializer<ZendeskCreatedRequest.Request> {
        return ZendeskCreatedRequest.Request.serializer()
    }
}
