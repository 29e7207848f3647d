/*
 * Supplies a flow of the signed-in person's contact state to observers.
 */
package no.callelor.common.model.identity

import kotlinx.coroutines.flow.Flow
import no.callelor.common.model.contact.ContactInfo

/** The sign-in service's view of who is signed in. */
interface IdentitySource {
    fun observe(): Flow<ContactInfo>
}
