/*
 * Exposes the kotlinx.serialization serializer of ZendeskCreatedRequest through a standalone
 * object by delegating to its serializer().
 */
package no.callelor.feature.contactsupport.datasource

import kotlinx.serialization.KSerializer

internal object ZendeskCreatedRequestCompanion {
    fun serializer(): KSerializer<ZendeskCreatedRequest> {
        return ZendeskCreatedRequest.serializer()
    }
}
