/*
 * Action that carries a list of OpenableAttachment sources to add.
 */
package no.callelor.feature.contactsupport.state

import no.callelor.feature.contactsupport.attachment.OpenableAttachment

data class AddAttachments(
    val sources: List<OpenableAttachment>,
) : ContactSupportAction()
