/*
 * Gives a Compose screen a callback that opens the system picker for several files. It turns each
 * chosen file into an OpenableAttachment that is read only when opened. The callback launches in
 * the composition's scope and reports either the list or a failure.
 */
package no.callelor.feature.contactsupport.attachment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import io.github.vinceglb.filekit.core.FileKit
import io.github.vinceglb.filekit.core.PickerMode
import java.io.File
import java.io.FileInputStream
import java.net.URLConnection
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

@Composable
fun rememberPickAttachments(
    title: String,
    onResult: (List<OpenableAttachment>) -> Unit,
    onFailure: () -> Unit,
): () -> Unit {
    val scope = rememberCoroutineScope()
    // The remembered callback is rebuilt whenever the scope, the title or either callback changes.
    return remember(scope, title, onResult, onFailure) {
        {
            scope.launch {
                try {
                    val chosen = FileKit.pickFile(
                        mode = PickerMode.Multiple(),
                        title = title,
                    ) ?: emptyList()
                    onResult(
                        chosen.map { file ->
                            OpenableAttachment {
                                // Runs only inside open(), so a file with no path fails there and
                                // not while picking.
                                val jvmFile = File(checkNotNull(file.path))
                                OpenSupportAttachment(
                                    name = jvmFile.name,
                                    contentType = URLConnection.guessContentTypeFromName(jvmFile.name)
                                        ?: "application/octet-stream",
                                    size = jvmFile.length(),
                                    stream = FileInputStream(jvmFile),
                                )
                            }
                        },
                    )
                } catch (c: CancellationException) {
                    // Passes cancellation on so that leaving the composition is not reported as a
                    // failure.
                    throw c
                } catch (_: Exception) {
                    // Errors from the picker or from onResult both end up here.
                    onFailure()
                }
            }
        }
    }
}
