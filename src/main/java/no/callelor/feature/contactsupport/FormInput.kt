package no.callelor.feature.contactsupport

/**
 * Input of the contact support form.
 */
sealed class FormInput
