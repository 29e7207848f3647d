/*
 * Checks how buildSubject composes a subject from a base text, an optional flavour and a
 * build-number supplier, and that ending the scope given to ContactSupportViewModel deletes cached
 * attachment folders and closes the help-desk client.
 */
package no.callelor.feature.contactsupport

import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import no.callelor.feature.contactsupport.state.AddAttachments
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SubjectAndTeardownTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `buildSubject adds the flavour, DEBUG when none, and a positive build number`() = runBlocking {
        // A null or blank flavour becomes DEBUG, and a build number of zero or below is left out.
        assertEquals("Hjelp DEBUG", buildSubject("Hjelp", null) { 0L })
        assertEquals("Hjelp DEBUG", buildSubject("Hjelp", " ") { -3L })
        assertEquals("Hjelp BETA (42)", buildSubject("Hjelp", "BETA") { 42L })
        // A supplier that throws does not fail the call, and the subject leaves out the number.
        assertEquals("Hjelp BETA", buildSubject("Hjelp", "BETA") { error("no build metadata") })
    }

    @Test
    fun `ending the view model's scope clears the attachments and closes the client`() = runBlocking {
        val fixture = Fixture(dir)
        val job = Job()
        val viewModel = object : ContactSupportViewModel(fixture.repository, CoroutineScope(job + Dispatchers.Default)) {}
        fixture.repository.handleAction(AddAttachments(listOf(fixture.file("a.txt", 5))))
        assertEquals(1, fixture.cacheFolders().size)

        // cancelAndJoin returns only once the job has completed, so the checks below run after the
        // scope has ended.
        job.cancelAndJoin()
        assertTrue(fixture.cacheFolders().isEmpty())
        assertTrue(fixture.helpDesk.closed)
        assertTrue(fixture.repository.sent)
    }
}
