package no.callelor.feature.contactsupport

/**
 * Input of the contact support form.
 */
sealed class FormInput

/** The form input before the first Send, not validated yet. */
data object InputPending : FormInput()
