package no.callelor.core.ui.components.dimens

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The space between a screen's top bar and its content; none while the screen is busy sending. */
fun contentSpacing(sending: Boolean): Dp = if (sending) 0.dp else 8.dp
