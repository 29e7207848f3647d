/*
 * Builds a ContactSupportRepository wired as Main wires it, plus a dataSource over a recording
 * fake of the help desk API. The identity comes from a MutableStateFlow, the config values are
 * fixed, and all files live under a temporary folder. Tests move the repository out of Loading by
 * setting the identity, then read the UI model through model(). RecordingHelpDesk keeps each
 * successful upload's bytes and the created request, and can be told to fail one named upload or
 * every request.
 */
package no.callelor.feature.contactsupport

import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import no.callelor.RememberedContact
import no.callelor.common.model.Loaded
import no.callelor.common.model.contact.ContactInfo
import no.callelor.common.model.contact.ContactInfoLoading
import no.callelor.common.model.identity.IdentitySource
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.preferences.Preferences
import no.callelor.common.model.strings.StringSource
import no.callelor.common.model.validation.FieldValidator
import no.callelor.feature.contactsupport.attachment.OpenSupportAttachment
import no.callelor.feature.contactsupport.attachment.OpenableAttachment
import no.callelor.feature.contactsupport.datasource.SupportRequestUploader
import no.callelor.feature.contactsupport.datasource.ZendeskRequest
import no.callelor.feature.contactsupport.datasource.ZendeskSupportApi
import no.callelor.feature.contactsupport.state.ContactSupportUiModel
import no.callelor.feature.contactsupport.state.SupportDraftBuilder
import no.callelor.library.files.FileSystem

/** Records what reaches the help desk; an upload named [failUpload] fails. */
internal class RecordingHelpDesk : ZendeskSupportApi {
    /**
     * Each successful upload appends "upload <name>" and each request appends "request", in call
     * order.
     */
    val calls = mutableListOf<String>()
    val uploaded = mutableMapOf<String, ByteArray>()
    /**
     * A matching filename throws IOException before anything is recorded.
     */
    var failUpload: String? = null
    var failRequest = false
    var request: ZendeskRequest? = null
    var closed = false

    override suspend fun uploadFile(file: File, filename: String, contentType: String): String {
        if (filename == failUpload) throw IOException("upload refused")
        calls += "upload $filename"
        uploaded[filename] = file.readBytes()
        // Tokens count all recorded calls so far, so the third recorded call returns "token-3".
        return "token-${calls.size}"
    }

    override suspend fun createRequest(request: ZendeskRequest): Long {
        // Throws before recording, so a failed request leaves both calls and request unchanged.
        if (failRequest) throw IOException("help desk down")
        calls += "request"
        this.request = request
        return 7
    }

    override fun close() {
        closed = true
    }
}

/** The repository joined as the program joins it, with the help desk recorded and files in [dir]. */
internal class Fixture(val dir: File) {
    /**
     * Starts at ContactInfoLoading, so the repository stays Loading until a test sets a person or
     * ContactInfoNone.
     */
    val identity = MutableStateFlow<ContactInfo>(ContactInfoLoading)
    val helpDesk = RecordingHelpDesk()
    val notifier = Notifier()
    val preferences = Preferences(File(dir, "preferences.properties"))
    val contact = RememberedContact(preferences)
    /**
     * A log folder with one app.log file, which the log zip must contain.
     */
    val logs = File(dir, "logs").apply { mkdirs(); File(this, "app.log").writeText("started") }
    val extraLog = File(dir, "extra.log").apply { writeText("extra") }
    val preset = File(dir, "preset.txt").apply { writeText("preset") }
    private val strings = StringSource()
    val repository = ContactSupportRepository(
        service = SupportDraftBuilder(strings),
        notifier = notifier,
        identity = object : IdentitySource {
            override fun observe() = identity
        },
        validator = FieldValidator(strings),
        fileSystem = FileSystem(),
        preferences = preferences,
        config = object : SupportRequestSource {
            // Only a Build entry, which appears in the request body as "Build: 42".
            override suspend fun loadMetadata() = listOf("Build" to "42")
            override val title = "Kundestøtte BETA (42)"
            override val logDirectory = logs.path
            override val extraLogPath = extraLog.path
            override val attachmentPaths = listOf(preset.path)
        },
        contactFields = contact,
        dataSource = SupportRequestUploader(helpDesk),
    )

    /**
     * Waits up to five seconds for the first Loaded state, and fails with a timeout if the
     * identity was never set.
     */
    suspend fun model(): ContactSupportUiModel = withTimeout(5_000) {
        (repository.observeState().first { it is Loaded } as Loaded).content
    }

    fun file(name: String, bytes: Int): OpenableAttachment {
        // Every byte is 'a', so the file size equals the requested count; zero gives an empty
        // file.
        val file = File(dir, name).apply { writeBytes(ByteArray(bytes) { 'a'.code.toByte() }) }
        // Each call of the lambda opens a new stream over the written file and reports its real
        // length.
        return OpenableAttachment { OpenSupportAttachment(name, "text/plain", file.length(), file.inputStream()) }
    }

    /**
     * Lists the support-attachments- cache folders found directly in dir.
     */
    fun cacheFolders() = dir.listFiles().orEmpty().filter { it.name.startsWith("support-attachments-") }
}
