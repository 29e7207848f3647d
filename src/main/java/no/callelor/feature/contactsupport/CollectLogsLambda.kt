/*
 * Gathers a log archive, an optional extra log file and the preset attachment files, then submits
 * the request with the stored attachments and returns the Long that submitRequest returns.
 */
package no.callelor.feature.contactsupport

import java.io.File
import java.util.concurrent.CancellationException
import no.callelor.common.Log
import no.callelor.feature.contactsupport.datasource.ZendeskRequest

/** Collects the support log archive and the extra log files and submits the request with them. */
internal class CollectLogsLambda(
    private val repository: ContactSupportRepository,
    private val request: ZendeskRequest,
) {

    suspend operator fun invoke(): Long {
        val archive = try {
            repository.fileSystem.collectLogs(File(repository.config.logDirectory))
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; any other failure only drops
            // the archive.
            throw cancelled
        } catch (error: Exception) {
            Log.e(repository.logTag, "Could not collect support logs", error)
            // listOfNotNull removes a null archive, so the request is still sent without it.
            null
        }
        val extra = repository.config.extraLogPath
            ?.let(::File)
            ?.takeIf(File::isFile)
        // Paths that are missing or not regular files are skipped silently.
        val preset = repository.config.attachmentPaths.map(::File).filter(File::isFile)
        val attachments = repository.attachmentStore.attachments
        // Files go in the order archive, extra log, presets; for example, no archive, an extra log
        // and two presets give three files.
        return repository.dataSource.submitRequest(
            request = request,
            attachments = attachments,
            files = listOfNotNull(archive, extra) + preset,
        )
    }
}
