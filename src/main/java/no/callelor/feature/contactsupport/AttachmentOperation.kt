package no.callelor.feature.contactsupport

/** What the screen is busy with. */
enum class AttachmentOperation { Idle, PreparingAttachments, Sending }
