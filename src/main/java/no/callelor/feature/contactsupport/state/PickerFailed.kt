/*
 * Action with no payload; as a data object it has one instance.
 */
package no.callelor.feature.contactsupport.state

data object PickerFailed : ContactSupportAction()
