/*
 * Holds one form field of type Email, Mobile or Message with its validation state; text reads a
 * null value as "", so callers can trim and compare without null checks.
 */
package no.callelor.common.model.form

enum class AttachmentType { Email, Mobile, Message }

/**
 * One field of a form: its kind, the value typed into it, whether it must be filled in, its label,
 * whether it can be edited, and the error its validation gave.
 */
data class Attachment(
    val type: AttachmentType,
    val value: String? = null,
    val isRequired: Boolean = false,
    val description: String? = null,
    val readOnly: Boolean = false,
    val error: String? = null,
) {
    val text: String get() = value.orEmpty()
}
