/*
 * Action that carries the id of the attachment to remove.
 */
package no.callelor.feature.contactsupport.state

data class RemoveAttachment(
    val id: String,
) : ContactSupportAction()
