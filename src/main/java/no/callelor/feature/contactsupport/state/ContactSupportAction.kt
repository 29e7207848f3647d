package no.callelor.feature.contactsupport.state

/**
 * Sealed: a when over actions can skip else, and adding a subclass breaks such whens at compile
 * time.
 */
sealed class ContactSupportAction

/** Leaves the screen without sending. */
data object Dismiss : ContactSupportAction()
