/*
 * An attachment held by the store, with its local file and size in bytes.
 */
package no.callelor.feature.contactsupport.attachment

import java.io.File

data class SupportAttachment(
    val id: String,
    val name: String,
    val contentType: String,
    val size: Long,
    val file: File,
)
