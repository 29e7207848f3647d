/*
 * Tracks the signed-in person's state: not loaded yet, nobody signed in, or a PersonName whose
 * email and mobile may be null.
 */
package no.callelor.common.model.contact

/** What is known of the signed-in person. */
sealed interface ContactInfo

/** The contact info has not been loaded yet. */
data object ContactInfoLoading : ContactInfo

/** Nobody is signed in. */
data object ContactInfoNone : ContactInfo

data class PersonName(
    val firstName: String,
    val lastName: String,
    val emailAddress: String?,
    val mobileNumber: String?,
) : ContactInfo
