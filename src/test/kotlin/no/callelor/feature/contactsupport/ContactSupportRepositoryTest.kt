/*
 * Drives ContactSupportRepository through its actions with the shared Fixture. Each test checks
 * the emitted UI model, the recorded help desk calls, the remembered preferences and the
 * attachment cache folders. Each test first sets the identity flow, because the state stays
 * Loading until contact info arrives; model() then waits for the first Loaded state.
 */
package no.callelor.feature.contactsupport

import java.io.File
import java.util.zip.ZipInputStream
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import no.callelor.common.model.Loading
import no.callelor.common.model.contact.ContactInfoNone
import no.callelor.common.model.contact.PersonName
import no.callelor.feature.contactsupport.state.AddAttachments
import no.callelor.feature.contactsupport.state.ContactSupportUiModel
import no.callelor.feature.contactsupport.state.Dismiss
import no.callelor.feature.contactsupport.state.PickerFailed
import no.callelor.feature.contactsupport.state.RemoveAttachment
import no.callelor.feature.contactsupport.state.Send
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ContactSupportRepositoryTest {
    @TempDir
    lateinit var dir: File

    private val kari = PersonName("Kari", "Nordmann", "kari@example.no", "91234567")

    /**
     * Builds a Send from the current model, replacing only the message and, optionally, the email,
     * so the other fields go through as prefilled.
     */
    private fun ContactSupportUiModel.send(message: String, email: String = this.email.text) = Send(
        message = this.message.copy(value = message),
        email = this.email.copy(value = email),
        mobileNumber = mobileNumber,
        name = sendButton.name,
    )

    @Test
    fun `state is Loading until the contact info loads, then prefilled from the person or the remembered details`() = runBlocking {
        val fixture = Fixture(dir)
        // The identity flow starts at ContactInfoLoading, so the first state is Loading.
        assertIs<Loading<*>>(fixture.repository.observeState().first())

        fixture.identity.value = kari
        val model = fixture.model()
        assertEquals("kari@example.no", model.email.text)
        assertEquals("91234567", model.mobileNumber.text)
        assertEquals("", model.message.text)
        assertEquals("Kari Nordmann", model.sendButton.name)
        // The screen title differs from the config title, which is expected as the request subject
        // further down.
        assertEquals("Kontakt kundestøtte", model.title)

        // With nobody signed in, the form falls back to the remembered email and mobile, and the
        // send button has an empty name.
        fixture.preferences.set("email", "remembered@example.no")
        fixture.preferences.set("mobile", "40000000")
        fixture.identity.value = ContactInfoNone
        val remembered = fixture.model()
        assertEquals("remembered@example.no", remembered.email.text)
        assertEquals("40000000", remembered.mobileNumber.text)
        assertEquals("", remembered.sendButton.name)
    }

    @Test
    fun `a valid Send uploads attachments, logs and preset files, creates the request and remembers the contact`() = runBlocking {
        val fixture = Fixture(dir)
        fixture.identity.value = kari
        fixture.repository.handleAction(AddAttachments(listOf(fixture.file("note.txt", 10))))
        fixture.repository.handleAction(fixture.model().send("Appen krasjer"))

        val desk = fixture.helpDesk
        // Expected upload order: the user's attachment, the zipped log folder under its temporary
        // name, the extra log, the preset file, then the request itself.
        assertEquals("upload note.txt", desk.calls[0])
        assertTrue(desk.calls[1].matches(Regex("upload support-logs-.*\\.zip")))
        assertEquals(listOf("upload extra.log", "upload preset.txt", "request"), desk.calls.drop(2))
        // The zip is read back under its uploaded name to confirm that it holds app.log from the
        // log folder.
        val zip = ZipInputStream(desk.uploaded.getValue(desk.calls[1].removePrefix("upload ")).inputStream())
        assertEquals("app.log", zip.nextEntry?.name)
        val request = desk.request!!.request
        assertEquals("Kari Nordmann (91234567)", request.requester.name)
        assertEquals("kari@example.no", request.requester.email)
        assertEquals("Kundestøtte BETA (42)", request.subject)
        // The body is the message, a blank line, then the mobile and each metadata pair, each on
        // its own line.
        assertEquals("Appen krasjer\n\nMobil: 91234567\nBuild: 42\n", request.comment.body)
        // The fake's tokens count calls at upload time, so four uploads give token-1 to token-4 in
        // order.
        assertEquals(listOf("token-1", "token-2", "token-3", "token-4"), request.comment.uploads)

        // A successful send saves the email and mobile, stores the support subject text, empties
        // the attachment list and removes the cache folder.
        assertEquals("kari@example.no", fixture.contact.email.first())
        assertEquals("91234567", fixture.contact.mobile.first())
        assertEquals("Kundestøtte", fixture.preferences.observe("supportSubject").first())
        assertTrue(fixture.repository.attachmentStore.attachments.isEmpty())
        assertTrue(fixture.cacheFolders().isEmpty())

        fixture.repository.handleAction(fixture.model().send("Igjen"))
        // The test expects a second Send after success to add no calls, leaving five.
        assertEquals(5, desk.calls.size)
    }

    @Test
    fun `an invalid form shows each field's error, keeps the typed text and sends nothing`() = runBlocking {
        val fixture = Fixture(dir)
        fixture.identity.value = ContactInfoNone
        // The message is blank once trimmed, so it fails the required check, and the address fails
        // the email pattern.
        fixture.repository.handleAction(fixture.model().send(message = " ", email = "not-an-address"))

        val model = fixture.model()
        assertEquals("Feltet må fylles ut", model.message.error)
        assertEquals("Skriv inn en gyldig e-postadresse", model.email.error)
        // The invalid text stays in the field so it can be corrected.
        assertEquals("not-an-address", model.email.text)
        assertNull(model.mobileNumber.error)
        assertTrue(fixture.helpDesk.calls.isEmpty())
    }

    @Test
    fun `a failed send names the failed attachment, else shows the generic text, and can be sent again`() = runBlocking {
        val fixture = Fixture(dir)
        fixture.identity.value = kari
        // The fake throws before recording, so the failed upload leaves calls empty.
        fixture.helpDesk.failUpload = "note.txt"
        fixture.repository.handleAction(AddAttachments(listOf(fixture.file("note.txt", 10))))
        fixture.repository.handleAction(fixture.model().send("Hjelp"))
        assertEquals("Vedlegget note.txt kunne ikke lastes opp", fixture.model().errorMessage)
        assertTrue(fixture.helpDesk.calls.isEmpty())

        fixture.helpDesk.failUpload = null
        // With uploads passing, a failing createRequest shows the generic text instead of a file
        // name.
        fixture.helpDesk.failRequest = true
        fixture.repository.handleAction(fixture.model().send("Hjelp"))
        assertEquals("Forespørselen kunne ikke sendes. Prøv igjen senere.", fixture.model().errorMessage)

        fixture.helpDesk.failRequest = false
        // The same form, sent a third time, succeeds, which shows that a failed send leaves the
        // form sendable.
        fixture.repository.handleAction(fixture.model().send("Hjelp"))
        assertEquals("request", fixture.helpDesk.calls.last())
    }

    @Test
    fun `attachments are added, listed with their size and removed`() = runBlocking {
        val fixture = Fixture(dir)
        fixture.identity.value = kari
        fixture.repository.handleAction(
            AddAttachments(listOf(fixture.file("a.txt", 2_500_000), fixture.file("b.txt", 10))),
        )
        val added = fixture.model().attachments
        // Sizes show in decimal megabytes with two places: 2,500,000 bytes is 2.50 MB, and 10
        // bytes rounds to 0.00 MB.
        assertEquals(listOf("a.txt" to "2.50 MB", "b.txt" to "0.00 MB"), added.map { it.name to it.size })

        // Removing by id deletes the cached copy as well, leaving one file in the single cache
        // folder.
        fixture.repository.handleAction(RemoveAttachment(added[0].id))
        assertEquals(listOf("b.txt"), fixture.model().attachments.map { it.name })
        assertEquals(1, fixture.cacheFolders().single().listFiles()!!.size)
    }

    @Test
    fun `an empty file and a failed picker show their error and add nothing`() = runBlocking {
        val fixture = Fixture(dir)
        fixture.identity.value = kari
        // One empty file rejects the whole batch, so ok.txt is not added either.
        fixture.repository.handleAction(AddAttachments(listOf(fixture.file("ok.txt", 5), fixture.file("empty.txt", 0))))
        assertEquals("Filen er tom", fixture.model().errorMessage)
        assertTrue(fixture.model().attachments.isEmpty())

        // PickerFailed carries no file; it only sets the unreadable message.
        fixture.repository.handleAction(PickerFailed)
        assertEquals("Filen kunne ikke leses", fixture.model().errorMessage)
    }

    @Test
    fun `Dismiss clears the attachments, signals the notifier and ignores later actions`() = runBlocking {
        val fixture = Fixture(dir)
        fixture.identity.value = kari
        fixture.repository.handleAction(AddAttachments(listOf(fixture.file("a.txt", 5))))
        // Dismiss deletes the cache folder and raises the notifier flag, which Main watches to
        // close the window.
        fixture.repository.handleAction(Dismiss)

        assertTrue(fixture.notifier.signals.value)
        assertTrue(fixture.cacheFolders().isEmpty())
        // After Dismiss, new attachments are dropped.
        fixture.repository.handleAction(AddAttachments(listOf(fixture.file("b.txt", 5))))
        assertTrue(fixture.repository.attachmentStore.attachments.isEmpty())
    }
}
