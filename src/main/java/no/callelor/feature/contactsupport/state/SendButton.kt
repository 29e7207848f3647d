package no.callelor.feature.contactsupport.state

/**
 * As a data class it compares by text and name, so the UI model's equality reflects both.
 */
data class SendButton(
    val text: String,
    val name: String,
)
