/*
 * Draws an outlined text field for an Attachment model. The label, read-only flag and error come
 * from the model, while the typed text lives in a MutableState the caller owns.
 */
package no.callelor.core.ui.components.textfield

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import no.callelor.common.model.form.Attachment

/** A text field for a form field: its label, its read-only state and its validation error. */
@Composable
fun FormTextField(
    model: Attachment,
    value: MutableState<String>,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
) {
    // The label and supporting text are left out when description or error is null. A maxLines of
    // 1 makes the field single-line; any other value lets it wrap up to that many lines.
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        modifier = modifier.fillMaxWidth(),
        label = model.description?.let { { Text(it) } },
        readOnly = model.readOnly,
        isError = model.error != null,
        supportingText = model.error?.let { { Text(it) } },
        singleLine = maxLines == 1,
        maxLines = maxLines,
    )
}
