/*
 * Checks that AttachmentStore rejects a whole batch when any limit would break, leaving the
 * earlier attachment and its cached file untouched.
 */
package no.callelor.feature.contactsupport

import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import no.callelor.feature.contactsupport.attachment.AttachmentError
import no.callelor.feature.contactsupport.attachment.AttachmentLimits
import no.callelor.feature.contactsupport.attachment.AttachmentStore
import no.callelor.feature.contactsupport.attachment.SupportAttachmentException
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class AttachmentLimitsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `a batch that breaks a limit adds nothing`() = runBlocking {
        val fixture = Fixture(dir)
        // Limits small enough to trip with tiny files: two files, 10 bytes each, 15 bytes in
        // total. An 8-byte file is stored first.
        val store = AttachmentStore({ dir }, AttachmentLimits(maxCount = 2, maxFileSize = 10, maxTotalSize = 15))
        store.addAttachments(listOf(fixture.file("first.txt", 8)))

        fun rejected(vararg sizes: Int) = assertThrows<SupportAttachmentException> {
            runBlocking { store.addAttachments(sizes.mapIndexed { i, size -> fixture.file("f$i.txt", size) }) }
        }.reason

        // Two more files would make three, which is over maxCount 2.
        assertEquals(AttachmentError.TooMany, rejected(1, 1))
        // 11 bytes is over maxFileSize 10.
        assertEquals(AttachmentError.TooLarge, rejected(11))
        // 8 bytes fits on its own, but 8 + 8 = 16 is over maxTotalSize 15.
        assertEquals(AttachmentError.TotalTooLarge, rejected(8))
        assertEquals(listOf("first.txt"), store.attachments.map { it.name })
        // A single cache folder holding one file shows that the rejected batches left no copies
        // behind.
        assertTrue(fixture.cacheFolders().single().listFiles()!!.size == 1)
    }
}
