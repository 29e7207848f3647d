/*
 * Defers opening an attachment until its stream is needed.
 */
package no.callelor.feature.contactsupport.attachment

fun interface OpenableAttachment {
    fun open(): OpenSupportAttachment
}
