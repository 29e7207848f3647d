/*
 * Attachment entry whose size is stored as a String, not a number.
 */
package no.callelor.feature.contactsupport.state

data class Attachment(
    val id: String,
    val name: String,
    val size: String,
)
