/*
 * An attachment that has been opened, with its size known or null.
 */
package no.callelor.feature.contactsupport.attachment

import java.io.InputStream

data class OpenSupportAttachment(
    val name: String,
    val contentType: String,
    val size: Long?,
    val stream: InputStream,
)
