/*
 * Starts the desktop contact-support window. It reads its settings from JVM system properties and
 * builds the strings, preferences and validator. It wires these into ContactSupportRepository
 * together with the app's details and the remembered contact fields, then shows
 * ContactSupportContent in one window. The subject title is computed once, before the window
 * opens, and is used both as the window title and as the config's title. A supervisor-job
 * coroutine scope carries the view model's work. Closing the window, either by its close button or
 * when the notifier signals, cancels that scope and waits for it before the application exits.
 */
package no.callelor

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.preferences.Preferences
import no.callelor.common.model.strings.StringSource
import no.callelor.common.model.validation.FieldValidator
import no.callelor.feature.contactsupport.ContactFormFields
import no.callelor.feature.contactsupport.ContactSupportContent
import no.callelor.feature.contactsupport.ContactSupportRepository
import no.callelor.feature.contactsupport.ContactSupportViewModel
import no.callelor.feature.contactsupport.SupportRequestSource
import no.callelor.feature.contactsupport.buildSubject
import no.callelor.feature.contactsupport.state.SupportDraftBuilder
import no.callelor.library.files.FileSystem
import no.callelor.stubs.SignedInIdentity

/**
 * Default home for the preferences file and the log folder: a .callelor folder in the user's home
 * directory, unless a setting points elsewhere.
 */
private val appDirectory = File(System.getProperty("user.home"), ".callelor")

/**
 * Reads a JVM system property and falls back to default only when the property is unset; a value
 * set to an empty string is kept.
 */
private fun setting(name: String, default: String) = System.getProperty(name) ?: default

/** The contact e-mail and mobile number that the app remembers between runs. */
internal class RememberedContact(private val preferences: Preferences) : ContactFormFields {
    /**
     * Both flows come from Preferences.observe, so each emits "" until a value has been saved
     * under its key.
     */
    override val email: Flow<String> = preferences.observe("email")
    override val mobile: Flow<String> = preferences.observe("mobile")
    /**
     * Writes go straight to the properties file, under the same keys that the flows above read.
     */
    override suspend fun setEmail(email: String) = preferences.set("email", email)
    override suspend fun setMobile(mobile: String) = preferences.set("mobile", mobile)
}

/** The app's details that go with a support request, from the settings. */
private class AppDetails(
    override val title: String,
    private val flavour: String?,
    private val buildNumber: Long,
) : SupportRequestSource {
    /**
     * A null flavour is reported as DEBUG; the OS entry joins the os.name and os.version
     * properties with a space.
     */
    override suspend fun loadMetadata() = listOf(
        "Flavour" to (flavour ?: "DEBUG"),
        "Build" to buildNumber.toString(),
        "OS" to "${System.getProperty("os.name")} ${System.getProperty("os.version")}",
        "Java" to System.getProperty("java.version"),
    )

    /** The log folder; the attachment cache goes beside it. */
    override val logDirectory = setting("support.logDir", File(appDirectory, "logs").path)

    /** The extra log file sent with every request. */
    override val extraLogPath: String? = System.getProperty("support.extraLog")

    /** The files sent with every request, separated by the path separator. */
    override val attachmentPaths = setting("support.presetFiles", "").split(File.pathSeparator).filter(String::isNotBlank)
}

/**
 * Order matters here. The title must exist before AppDetails is built, and the one Preferences
 * instance is shared by the repository and RememberedContact, so both see the same saved values.
 */
fun main() {
    val strings = StringSource()
    val builder = SupportDraftBuilder(strings)
    val notifier = Notifier()
    // The app.preferences setting overrides the default path of preferences.properties inside
    // appDirectory.
    val preferences = Preferences(File(setting("app.preferences", File(appDirectory, "preferences.properties").path)))
    val flavour = System.getProperty("app.flavour")
    // A non-numeric app.buildNumber makes toLong throw, which stops start-up here.
    val buildNumber = setting("app.buildNumber", "0").toLong()
    // Blocks the main thread once, before any window exists; buildNumber is handed over as a
    // lambda.
    val title = runBlocking { buildSubject(builder.subjectText(), flavour) { buildNumber } }
    val repository = ContactSupportRepository(
        service = builder,
        notifier = notifier,
        identity = SignedInIdentity(),
        validator = FieldValidator(strings),
        fileSystem = FileSystem(),
        preferences = preferences,
        config = AppDetails(title, flavour, buildNumber),
        contactFields = RememberedContact(preferences),
    )
    // Ends when the window closes, which runs the view model's cleanup.
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // ContactSupportViewModel is subclassed anonymously so that it can be built directly with this
    // repository and scope.
    val viewModel = object : ContactSupportViewModel(repository, scope) {}
    application {
        // Shared by the close button and the notifier path. It cancels the scope's job and joins
        // it before exitApplication, so the view model's coroutines finish before the app ends.
        val close = {
            runBlocking { scope.coroutineContext.job.cancelAndJoin() }
            exitApplication()
        }
        Window(onCloseRequest = close, title = title) {
            // Keyed on notifier, so it launches once. first { it } suspends until the flag is
            // true; because a StateFlow gives its current value first, a flag that is already true
            // closes the window at once.
            LaunchedEffect(notifier) {
                notifier.signals.first { it }
                close()
            }
            MaterialTheme { ContactSupportContent(viewModel, sending = false) }
        }
    }
}
