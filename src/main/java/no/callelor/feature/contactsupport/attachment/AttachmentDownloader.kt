/*
 * Copies an attachment from an openable source into a store-owned cache file in a way that can be
 * cancelled mid-read. A watcher coroutine launched in the given scope waits for cancellation and
 * then closes whatever stream is published in a shared reference, so a blocked read fails. The
 * copy runs interruptibly on the IO dispatcher and checks the caller's context and the size limits
 * on every buffer. On failure the partial file is deleted, and the watcher is always cancelled and
 * joined before the method returns.
 */
package no.callelor.feature.contactsupport.attachment

import java.io.File
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

internal class AttachmentDownloader {
    suspend fun download(
        scope: CoroutineScope,
        store: AttachmentStore,
        source: OpenableAttachment,
        existingBytes: Long,
    ): SupportAttachment {
        // Shared with the watcher, and set as soon as the source opens so the watcher has
        // something to close.
        val streamRef = AtomicReference<InputStream?>()
        val id = UUID.randomUUID().toString()
        // The random id is both the attachment id and the file name, so the source's name never
        // forms the path.
        val output = File(directoryOf(store), id)
        val caller = currentCoroutineContext()
        // Closes the active stream once this watcher is cancelled, unblocking a pending read.
        val downloadJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            try {
                awaitCancellation()
            } finally {
                // NonCancellable lets the close run even though this coroutine is already
                // cancelled.
                withContext(NonCancellable + Dispatchers.IO) {
                    runCatching { streamRef.getAndSet(null)?.close() }
                }
            }
        }
        try {
            return runInterruptible(Dispatchers.IO) {
                val opened = source.open()
                streamRef.set(opened.stream)
                opened.stream.use { input ->
                    caller.ensureActive()
                    // The declared size rejects early, but the running total is still checked
                    // because the size may be absent or inaccurate.
                    opened.size?.let { declaredSize ->
                        checkSizeLimits(store, declaredSize, existingBytes)
                    }
                    val directory = directoryOf(store)
                    check(directory.isDirectory || directory.mkdirs()) { "Cannot create support attachment cache" }
                    var downloaded = 0L
                    output.outputStream().use { stream ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            caller.ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            downloaded += read
                            // Checked before writing, so a chunk that crosses a limit is not
                            // written.
                            checkSizeLimits(store, downloaded, existingBytes)
                            stream.write(buffer, 0, read)
                        }
                    }
                    if (downloaded == 0L) throw SupportAttachmentException(AttachmentError.Empty)
                    // For example, "dir\sub/report.pdf" becomes "report.pdf". Control characters
                    // are dropped, and a blank result becomes "attachment".
                    val fileName = opened.name
                        .substringAfterLast('/')
                        .substringAfterLast('\\')
                        .filterNot(Char::isISOControl)
                        .ifBlank { "attachment" }
                    SupportAttachment(id, fileName, opened.contentType, downloaded, output)
                }
            }
        } catch (error: Throwable) {
            output.delete()
            // If the caller was cancelled, this throws its cancellation instead of the IO error
            // caused by the closed stream.
            caller.ensureActive()
            throw error
        } finally {
            // Joining ensures the watcher's close has finished before the method returns.
            withContext(NonCancellable) { downloadJob.cancelAndJoin() }
        }
    }
}
