// Stand-in for the sign-in service, which is not rebuilt here: the signed-in person comes from the
// identity.firstName, identity.lastName, identity.email and identity.mobile settings, and with no
// identity.firstName set nobody is signed in.
package no.callelor.stubs

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import no.callelor.common.model.contact.ContactInfo
import no.callelor.common.model.contact.ContactInfoLoading
import no.callelor.common.model.contact.ContactInfoNone
import no.callelor.common.model.contact.PersonName
import no.callelor.common.model.identity.IdentitySource

class SignedInIdentity : IdentitySource {
    override fun observe(): Flow<ContactInfo> = flow {
        emit(ContactInfoLoading)
        // The real service answers over the network; this stands for its round trip.
        delay(1_500)
        val firstName = System.getProperty("identity.firstName")
        emit(
            if (firstName == null) {
                ContactInfoNone
            } else {
                PersonName(
                    firstName = firstName,
                    lastName = System.getProperty("identity.lastName", ""),
                    emailAddress = System.getProperty("identity.email"),
                    mobileNumber = System.getProperty("identity.mobile"),
                )
            },
        )
    }
}
