package no.callelor.feature.contactsupport

import no.callelor.feature.contactsupport.state.ContactSupportAction
import no.callelor.feature.contactsupport.state.RemoveAttachment

/** Removes the attachment named by a [RemoveAttachment] intent from the attachment store. */
internal class SendIntentLambda(
    private val repository: ContactSupportRepository,
    private val intent: ContactSupportAction,
) {

    suspend operator fun invoke() {
        // Throws ClassCastException unless the intent is a RemoveAttachment.
        repository.attachmentStore.removeAttachment((intent as RemoveAttachment).id)
    }
}
