/*
 * Action carrying the message, email and mobile number form values plus a name.
 */
package no.callelor.feature.contactsupport.state

import no.callelor.common.model.form.Attachment

data class Send(
    val message: Attachment,
    val email: Attachment,
    val mobileNumber: Attachment,
    val name: String,
) : ContactSupportAction()
