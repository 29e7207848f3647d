/*
 * Sets default attachment limits of five files, 20 MB each and 50 MB in total, and names the ways
 * an add can fail.
 */
package no.callelor.feature.contactsupport.attachment

/** How many attachments a request may carry, and how large each and all together may be, in bytes. */
data class AttachmentLimits(
    val maxCount: Int = 5,
    val maxFileSize: Long = 20_000_000,
    val maxTotalSize: Long = 50_000_000,
)

enum class AttachmentError { TooMany, TooLarge, TotalTooLarge, Empty, Unreadable }
