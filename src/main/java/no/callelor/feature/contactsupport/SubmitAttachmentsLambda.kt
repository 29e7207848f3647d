/*
 * Passes the sources of an AddAttachments action to the attachment store and returns the list the
 * store gives back.
 */
package no.callelor.feature.contactsupport

import no.callelor.feature.contactsupport.attachment.SupportAttachment
import no.callelor.feature.contactsupport.state.AddAttachments
import no.callelor.feature.contactsupport.state.ContactSupportAction

/** Adds the sources of an [AddAttachments] intent to the attachment store. */
internal class SubmitAttachmentsLambda(
    private val repository: ContactSupportRepository,
    private val intent: ContactSupportAction,
) {

    suspend operator fun invoke(): List<SupportAttachment> {
        // The cast throws for any other ContactSupportAction, so this class must only be built
        // with AddAttachments.
        val sources = (intent as AddAttachments).sources
        return repository.attachmentStore.addAttachments(sources)
    }
}
