/*
 * Shows a centred progress indicator with an optional message, and picks between it and real
 * content by a Resource's state. StateScreen passes no message and never reads the loaded value;
 * content draws whatever it needs. The background colour fills the whole loading screen.
 */
package no.callelor.core.ui.components.widget.state

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import no.callelor.common.model.Loaded
import no.callelor.common.model.Loading
import no.callelor.common.model.Resource

/** A progress indicator, with [message] under it when there is one. */
@Composable
fun LoadingScreen(message: String?, backgroundColor: Color) {
    Column(
        modifier = Modifier.fillMaxSize().background(backgroundColor),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        // A null message shows only the spinner.
        message?.let { Text(it) }
    }
}

/** Shows the loading screen until [state] is loaded, then [content]. */
@Composable
fun <T> StateScreen(state: Resource<T>, backgroundColor: Color, content: @Composable () -> Unit) {
    // The when covers every subclass of the sealed Resource, so adding a new subclass is a compile
    // error until it is handled here.
    when (state) {
        is Loading -> LoadingScreen(message = null, backgroundColor = backgroundColor)
        is Loaded -> content()
    }
}
