/*
 * Each call maps one set of upstream values to a single Resource, deriving just two attachment
 * flags and leaving the draft itself to the repository's service.
 */
package no.callelor.feature.contactsupport

import no.callelor.common.model.Loaded
import no.callelor.common.model.Loading
import no.callelor.common.model.Resource
import no.callelor.common.model.contact.ContactInfo
import no.callelor.common.model.contact.ContactInfoLoading
import no.callelor.feature.contactsupport.state.ContactSupportUiModel

/**
 * Builds the UI model from the current contact info, form input and
 * attachment state. Emits [Loading] while the contact info is loading.
 */
internal class ReduceStateLambda(
    private val repository: ContactSupportRepository,
) {
    suspend operator fun invoke(
        contactState: ContactInfo,
        input: FormInput,
        attachments: AttachmentState,
        email: String,
        mobile: String,
    ): Resource<ContactSupportUiModel> {
        // Contact info is checked first, so until it has loaded no draft is built and the other
        // inputs are ignored.
        if (contactState is ContactInfoLoading) return Loading()

        // Any non-Idle operation, Sending included, counts as attachment loading, so while sending
        // both flags are true.
        val isAttachmentLoading = attachments.operation != AttachmentOperation.Idle
        val isSending = attachments.operation == AttachmentOperation.Sending

        val draft = repository.service.buildDraft(
            input,
            contactState,
            email,
            mobile,
            attachments.files,
            isAttachmentLoading,
            isSending,
            attachments.error,
        )

        return Loaded(
            content = draft,
        )
    }
}
