/*
 * Failure with an AttachmentError reason, whose name is the message.
 */
package no.callelor.feature.contactsupport.attachment

class SupportAttachmentException(
    val reason: AttachmentError,
) : Exception(reason.name)
