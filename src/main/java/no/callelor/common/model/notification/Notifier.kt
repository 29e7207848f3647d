/*
 * Holds a boolean flag in a StateFlow: signal sets it and clear resets it. A collector that starts
 * late still sees the current value.
 */
package no.callelor.common.model.notification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** A flag that a screen raises for its host, such as a request to close it. */
class Notifier {
    private val signalled = MutableStateFlow(false)
    val signals: StateFlow<Boolean> = signalled.asStateFlow()

    fun signal() {
        signalled.value = true
    }

    fun clear() {
        signalled.value = false
    }
}
