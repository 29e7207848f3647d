package no.callelor.feature.contactsupport

import kotlinx.coroutines.flow.Flow

/**
 * Draft form fields of the contact support screen. Each field is exposed
 * as a flow and updated through a suspending setter.
 */
interface ContactFormFields {
    val email: Flow<String>
    val mobile: Flow<String>

    /**
     * Setters suspend, so callers must invoke them from a coroutine.
     */
    suspend fun setEmail(email: String)
    suspend fun setMobile(mobile: String)
}
