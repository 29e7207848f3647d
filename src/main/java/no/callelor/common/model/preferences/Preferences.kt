/*
 * Keeps key-value settings in a properties file and mirrors them in a StateFlow, so observers see
 * each key's value and later changes. The file is read once, at construction.
 */
package no.callelor.common.model.preferences

import java.io.File
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** The app's remembered values, kept in one properties file. */
class Preferences(private val file: File) {
    private val state = MutableStateFlow(
        Properties().apply { if (file.isFile) file.reader().use(::load) },
    )

    /**
     * A missing key reads as "".
     */
    fun observe(key: String): Flow<String> = state.map { it.getProperty(key, "") }

    /**
     * Copies the current properties, writes the whole file, then publishes the copy; parent
     * folders are created first.
     */
    suspend fun set(key: String, value: String) = withContext(Dispatchers.IO) {
        val updated = Properties().apply { putAll(state.value) }
        updated.setProperty(key, value)
        file.absoluteFile.parentFile?.mkdirs()
        file.writer().use { updated.store(it, null) }
        // Published only after the file write returns, so a write that throws leaves observers on
        // the old values.
        state.value = updated
    }

    suspend fun setSupportSubject(subject: String) = set("supportSubject", subject)
}
