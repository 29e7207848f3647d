package no.callelor.feature.contactsupport

/**
 * Supplies the details of the hosting context that the contact support
 * screen attaches to a support request.
 */
interface SupportRequestSource {
    /** Metadata to attach to the support request, as key/value pairs. */
    suspend fun loadMetadata(): List<Pair<String, String>>

    /**
     * Unlike loadMetadata, these values are read without suspending.
     */
    val title: String

    val logDirectory: String

    val extraLogPath: String?

    /** Files to attach to every support request; none by default. */
    val attachmentPaths: List<String> get() = emptyList()
}
