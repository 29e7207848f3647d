/*
 * Shows a top app bar with a title and a "Lukk" text button as navigation; the button is disabled
 * while sending, so the screen cannot be closed mid-send.
 */
package no.callelor.core.ui.components.topbar

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

/** A screen's top bar: its title and a close button, which is locked while the screen is sending. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(title: String, sending: Boolean, onNavigationClick: () -> Unit) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            TextButton(onClick = onNavigationClick, enabled = !sending) { Text("Lukk") }
        },
    )
}
