/*
 * Runs ContactSupportContent in a Compose UI test with a real view model over the Fixture. It
 * types a message, presses Send and checks the request the fake help desk recorded.
 */
package no.callelor.feature.contactsupport

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import no.callelor.common.model.contact.PersonName
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalTestApi::class)
class ContactSupportScreenTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `the screen shows the prefilled form, and sends what is typed`() = runComposeUiTest {
        val fixture = Fixture(dir)
        // A plain Job, so the test can cancel the view model's scope at the end.
        val job = Job()
        val viewModel = object : ContactSupportViewModel(fixture.repository, CoroutineScope(job + Dispatchers.Default)) {}
        // Set after the view model exists; the repository state stays Loading until an identity
        // arrives.
        fixture.identity.value = PersonName("Kari", "Nordmann", "kari@example.no", "91234567")
        setContent { ContactSupportContent(viewModel, sending = false) }

        // The view model works on Dispatchers.Default, so the test polls until the Send button
        // appears.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("Send")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("kari@example.no").assertExists()
        onNodeWithText("91234567").assertExists()
        onNodeWithText("Legg til vedlegg").assertExists()
        // The third editable field is the message, after email and mobile.
        onAllNodes(hasSetTextAction())[2].performTextInput("Appen krasjer")
        onNodeWithText("Send").performClick()

        waitUntil(timeoutMillis = 5_000) { fixture.helpDesk.request != null }
        val request = fixture.helpDesk.request!!.request
        assertEquals("Kari Nordmann (91234567)", request.requester.name)
        assertEquals("kari@example.no", request.requester.email)
        assertTrue(request.comment.body.startsWith("Appen krasjer\n\nMobil: 91234567\n"))
        // Cancels the scope so the view model's coroutines stop with the test.
        job.cancel()
    }
}
