/*
 * Packs a log folder into a zip in the system temp folder; each call makes a new archive.
 */
package no.callelor.library.files

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** File work shared by the app's features. */
class FileSystem {
    /** Zips every file under [dir] into a new temporary archive, with paths relative to [dir]. */
    fun collectLogs(dir: File): File {
        // A missing folder, or a path that is not a folder, throws IllegalArgumentException.
        require(dir.isDirectory) { "No log directory at $dir" }
        // The archive is removed only when the JVM exits.
        val archive = File.createTempFile("support-logs-", ".zip").apply { deleteOnExit() }
        ZipOutputStream(archive.outputStream()).use { zip ->
            dir.walkTopDown().filter(File::isFile).forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(dir).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return archive
    }
}
