/*
 * Clears only the repository's attachment store; nothing else is reset.
 */
package no.callelor.feature.contactsupport

internal class ResetLambda(
    private val repository: ContactSupportRepository,
) {
    suspend operator fun invoke() {
        repository.attachmentStore.clear()
    }
}
