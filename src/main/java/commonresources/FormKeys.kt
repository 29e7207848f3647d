/*
 * Builds the string-file keys for the shared form texts by prefixing a bundle name, so
 * FormKeys.required(FormBundle.main) gives "common.form.required".
 */
package commonresources

/** Keys of the common form texts in the strings file. */
object FormBundle {
    const val main = "common"
}

object FormKeys {
    fun title(bundle: String) = "$bundle.form.title"
    fun required(bundle: String) = "$bundle.form.required"
    fun invalidEmail(bundle: String) = "$bundle.form.invalidEmail"
}

object SendButtonKeys {
    fun title(bundle: String) = "$bundle.sendButton.title"
}
