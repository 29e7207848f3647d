/*
 * Keeps the list of support attachments for one session and the files that back them, in a folder
 * named at random under the directory from the provider. addAttachments hands each picked item to
 * the downloader with the bytes already counted, and keeps a batch only if every item in it
 * succeeds. checkSize is the size check behind those totals. clear deletes the folder and empties
 * the list.
 */
package no.callelor.feature.contactsupport.attachment

import java.io.File
import java.util.UUID
import kotlin.coroutines.coroutineContext
import kotlin.io.deleteRecursively
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class AttachmentStore(
    private val directoryProvider: () -> File,
    private val limits: AttachmentLimits = AttachmentLimits(),
) {
    /**
     * Works out the folder name only on first use, so clear can tell whether the provider was ever
     * called.
     */
    private val directoryLazy = lazy {
        File(directoryProvider(), "support-attachments-${UUID.randomUUID()}")
    }
    internal val directory: File by directoryLazy
    private val downloader = AttachmentDownloader()

    private var _attachments: List<SupportAttachment> = emptyList()
    val attachments get() = _attachments

    suspend fun addAttachments(items: List<OpenableAttachment>): List<SupportAttachment> {
        // The count check runs before any download: with maxCount 5 and 3 held, a batch of 3 fails
        // at once.
        if (_attachments.size + items.size > limits.maxCount) throw SupportAttachmentException(AttachmentError.TooMany)
        val added = mutableListOf<SupportAttachment>()
        try {
            for (item in items) {
                coroutineContext.ensureActive()
                // Adds the sizes already taken by this batch, so the total limit covers the whole
                // batch as well as what was held before.
                val currentTotal = _attachments.sumOf { it.size } + added.sumOf { it.size }
                added.add(
                    coroutineScope {
                        downloader.download(this, this@AttachmentStore, item, currentTotal)
                    },
                )
            }
        } catch (t: Throwable) {
            // On any failure, including cancellation, this deletes the files of the items that had
            // already finished, and the list stays as it was.
            added.forEach { it.file.delete() }
            throw t
        }
        _attachments = _attachments + added
        return _attachments
    }

    fun removeAttachment(id: String) {
        // An unknown id changes nothing.
        _attachments.find { it.id == id }?.file?.delete()
        _attachments = _attachments.filter { it.id != id }
    }

    fun clear() {
        if (directoryLazy.isInitialized()) {
            directory.deleteRecursively()
        }
        _attachments = emptyList()
    }

    // Rejects a file that exceeds the per-file limit or what is left of the total limit.
    internal fun checkSize(size: Long, currentTotal: Long) {
        if (size > limits.maxFileSize) throw SupportAttachmentException(AttachmentError.TooLarge)
        // Written as a subtraction against what is left: with a total limit of 10, 8 used and a
        // size of 3, 3 > 2 gives TotalTooLarge.
        if (size > limits.maxTotalSize - currentTotal) throw SupportAttachmentException(AttachmentError.TotalTooLarge)
    }
}

internal fun directoryOf(store: AttachmentStore): File = store.directory

internal fun checkSizeLimits(store: AttachmentStore, size: Long, existingBytes: Long) =
    store.checkSize(size, existingBytes)
