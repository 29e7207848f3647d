package no.callelor.feature.contactsupport

import no.callelor.feature.contactsupport.attachment.SupportAttachment

/**
 * Combines the latest attachment files, operation and error into a single
 * [AttachmentState].
 */
internal class AttachmentStateLambda {
    /**
     * Suspends but does no suspending work; a null error means there is no error to show.
     */
    suspend operator fun invoke(
        files: List<SupportAttachment>,
        operation: AttachmentOperation,
        error: String?,
    ): AttachmentState = AttachmentState(files, operation, error)
}
