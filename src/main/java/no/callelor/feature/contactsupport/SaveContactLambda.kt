/*
 * Saves the email and mobile text as contact details, clears the attachment store on the IO
 * dispatcher and the notifier, then stores a new subject from the service.
 */
package no.callelor.feature.contactsupport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import no.callelor.common.Log
import no.callelor.common.model.form.Attachment

/** Remembers the support contact details, then clears the attachments and refreshes the support subject. */
internal class SaveContactLambda(
    private val repository: ContactSupportRepository,
    private val email: Attachment,
    private val mobile: Attachment,
) {

    suspend operator fun invoke() {
        // A failure here is only logged and the clearing below still runs; if setEmail throws,
        // setMobile is skipped.
        try {
            repository.contactFields.setEmail(email.text)
            repository.contactFields.setMobile(mobile.text)
        } catch (error: Exception) {
            Log.e(repository.logTag, "Could not remember support contact details", error)
        }
        withContext(Dispatchers.IO) {
            repository.attachmentStore.clear()
        }
        repository.notifier.clear()
        repository.preferences.setSupportSubject(repository.service.subjectText())
    }
}
