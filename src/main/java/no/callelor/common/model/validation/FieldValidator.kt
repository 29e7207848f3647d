/*
 * Validates form fields and fills in their error text from the common form strings; allValid then
 * reports whether a list of validated fields has no errors.
 */
package no.callelor.common.model.validation

import commonresources.FormBundle
import commonresources.FormKeys
import no.callelor.common.model.form.Attachment
import no.callelor.common.model.form.AttachmentType
import no.callelor.common.model.strings.StringSource

private val emailPattern = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

/** Checks a form field by its type and whether it is required, and sets its error text. */
class FieldValidator(private val strings: StringSource) {
    fun validate(field: Attachment): Attachment {
        val text = field.text.trim()
        // A required field left blank takes precedence over a bad email, and a blank optional
        // email passes. For example, " a@b " trims to "a@b" and fails the pattern because it has
        // no dot after the @.
        val errorKey = when {
            field.isRequired && text.isEmpty() -> FormKeys.required(FormBundle.main)
            field.type == AttachmentType.Email && text.isNotEmpty() && !emailPattern.matches(text) ->
                FormKeys.invalidEmail(FormBundle.main)
            else -> null
        }
        // copy always replaces error, so a field that is now valid loses its old message.
        return field.copy(error = errorKey?.let(strings::load))
    }
}

fun allValid(fields: List<Attachment>): Boolean = fields.all { it.error == null }
