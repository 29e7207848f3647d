/*
 * Wraps a Material button that shows text, passing the enabled flag and the click handler through
 * unchanged.
 */
package no.callelor.core.ui.components.widget.button.primary

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun PrimaryButton(text: String, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = enabled, modifier = modifier) { Text(text) }
}
