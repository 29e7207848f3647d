/*
 * Holds small Compose helpers: collecting a StateFlow as State, and a modifier that draws content
 * and then a gray 4 dp scrollbar thumb at its right edge.
 */
package no.callelor.core.ui.components.util

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.StateFlow

@Composable
fun <T> collectState(flow: StateFlow<T>): State<T> = flow.collectAsState()

/** Draws a scrollbar thumb at the right edge of content that [state] scrolls. */
fun Modifier.verticalScrollbar(state: ScrollState): Modifier = drawWithContent {
    drawContent()
    // No thumb is drawn when maxValue is 0 (nothing to scroll) or still Int.MAX_VALUE.
    if (state.maxValue > 0 && state.maxValue < Int.MAX_VALUE) {
        val viewport = size.height - state.maxValue
        // Example: a height of 1000 px with maxValue 600 gives a viewport of 400 and a thumb of
        // 400 * 400 / 1000 = 160 px.
        val thumbHeight = viewport * viewport / size.height
        // Continuing the example, at value 300 the thumb top is 300 + 300 * 400 / 1000 = 420.
        val thumbTop = state.value + state.value * viewport / size.height
        val width = 4.dp.toPx()
        drawRect(Color.Gray, Offset(size.width - width, thumbTop), Size(width, thumbHeight))
    }
}
