/*
 * Declares suspending help-desk calls for uploading a file and creating a request; close defaults
 * to a no-op.
 */
package no.callelor.feature.contactsupport.datasource

import java.io.File

internal interface ZendeskSupportApi {
    suspend fun uploadFile(
        file: File,
        filename: String,
        contentType: String,
    ): String

    suspend fun createRequest(
        request: ZendeskRequest,
    ): Long

    fun close() {}
}
