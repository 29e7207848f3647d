/*
 * Uploads each attachment and each diagnostic file through the client and collects the returned
 * upload tokens. It puts those tokens into the request comment, then creates the request and
 * returns the client's Long result. A failed attachment upload aborts the whole submission as a
 * FileException, while a failed diagnostic upload is only logged.
 */
package no.callelor.feature.contactsupport.datasource

import java.io.File
import java.util.concurrent.CancellationException

import no.callelor.common.Log
import no.callelor.feature.contactsupport.attachment.SupportAttachment

internal class SupportRequestUploader(
    private val client: ZendeskSupportApi = ZendeskSupportClient(),
) {
    /**
     * Closes the same client that submitRequest uses for its uploads and for creating the request.
     */
    fun close() {
        client.close()
    }

    suspend fun submitRequest(
        request: ZendeskRequest,
        attachments: List<SupportAttachment>,
        files: List<File>,
    ): Long {
        // Uploads run one at a time, attachments first. With 2 attachments and 3 files where one
        // file fails, 4 tokens are sent.
        val uploadTokens = attachments.map { attachment ->
            try {
                client.uploadFile(
                    file = attachment.file,
                    filename = attachment.name,
                    contentType = attachment.contentType,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                throw FileException(attachment.name, e)
            }
        } + files.mapNotNull { file ->
            // Diagnostic files are optional; a failed upload is logged and skipped.
            try {
                client.uploadFile(
                    file = file,
                    filename = file.name,
                    contentType = "text/plain",
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(
                    tag = "SupportRequestSender",
                    message = "Could not upload support diagnostics",
                    throwable = e,
                )
                null
            }
        }

        // The nested copy calls replace only the uploads and keep every other request and comment
        // field.
        val requestWithUploads = request.request.copy(
            comment = request.request.comment.copy(
                uploads = uploadTokens,
            ),
        )

        return client.createRequest(request.copy(request = requestWithUploads))
    }
}
