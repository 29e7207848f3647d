package no.callelor.feature.contactsupport

import no.callelor.feature.contactsupport.attachment.SupportAttachment

/**
 * Internal state holder for attachment management.
 */
internal data class AttachmentState(
    val files: List<SupportAttachment>,
    val operation: AttachmentOperation,
    val error: String?,
)
