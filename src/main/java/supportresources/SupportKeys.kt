/*
 * Builds the string-file keys for the contact support texts as the bundle name plus a suffix, so
 * SupportKeys.tooMany(KeyBundle.main) gives "support.tooMany". Five of the keys share their names
 * with AttachmentError's cases.
 */
package supportresources

/** Keys of the contact support texts in the strings file. */
object KeyBundle {
    const val main = "support"
}

object SupportKeys {
    fun emailBody(bundle: String) = "$bundle.emailBody"
    fun mobileBody(bundle: String) = "$bundle.mobileBody"
    fun provideDetails(bundle: String) = "$bundle.provideDetails"
    fun addAttachment(bundle: String) = "$bundle.addAttachment"
    fun removeAttachment(bundle: String) = "$bundle.removeAttachment"
    fun attachmentHint(bundle: String) = "$bundle.attachmentHint"
    fun loadingMessage(bundle: String) = "$bundle.loadingMessage"
    fun tooMany(bundle: String) = "$bundle.tooMany"
    fun tooLarge(bundle: String) = "$bundle.tooLarge"
    fun totalTooLarge(bundle: String) = "$bundle.totalTooLarge"
    fun empty(bundle: String) = "$bundle.empty"
    fun unreadable(bundle: String) = "$bundle.unreadable"
    fun fillName(bundle: String) = "$bundle.fillName"
    fun subject(bundle: String) = "$bundle.subject"
    fun body(bundle: String) = "$bundle.body"
}
