package no.callelor.feature.contactsupport

import no.callelor.common.model.form.Attachment

/**
 * Form input whose email, mobile number and message fields did not pass
 * validation, carrying the result for each field.
 */
data class InputInvalid(
    val email: Attachment,
    val mobileNumber: Attachment,
    val message: Attachment,
) : FormInput()
