/*
 * Snapshot of everything the contact support screen shows, compared field by field as a data
 * class.
 */
package no.callelor.feature.contactsupport.state

import no.callelor.common.model.form.Attachment

data class ContactSupportUiModel(
    val title: String,
    val provideDetails: String,
    val email: Attachment,
    val mobileNumber: Attachment,
    val message: Attachment,
    val sendButton: SendButton,
    val attachments: List<no.callelor.feature.contactsupport.state.Attachment>,
    val addAttachmentText: String,
    val attachmentHint: String,
    val removeAttachmentText: String,
    val busy: Boolean,
    val loadingMessage: String?,
    val errorMessage: String?,
)
