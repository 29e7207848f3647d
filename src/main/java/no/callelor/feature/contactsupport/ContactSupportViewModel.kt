package no.callelor.feature.contactsupport

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import no.callelor.common.model.Loading
import no.callelor.common.model.Resource
import no.callelor.feature.contactsupport.state.ContactSupportAction
import no.callelor.feature.contactsupport.state.ContactSupportUiModel

/**
 * UI-facing orchestrator for the contact support screen.
 * Exposes the state of an internal [ContactSupportRepository] as [state],
 * forwards actions to it through [send], and releases the repository's
 * resources once [scope] is cancelled.
 */
abstract class ContactSupportViewModel internal constructor(
    private val repository: ContactSupportRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Guards send so that at most one action is handled at a time.
     */
    private val _sending = AtomicBoolean(false)

    init {
        // Suspends until scope is cancelled, so the cleanup in finally runs exactly once, at
        // teardown.
        scope.launch {
            try {
                awaitCancellation()
            } finally {
                // Cleanup must still run after the scope has been cancelled.
                withContext(NonCancellable + Dispatchers.IO) {
                    // Holds the repository mutex so cleanup never interleaves with other work that
                    // takes the same lock.
                    repository.mutex.withLock {
                        repository.sent = true
                        repository.attachmentStore.clear()
                        repository.dataSource.close()
                    }
                }
            }
        }
    }

    /**
     * Stays Loading until the repository emits, and keeps the upstream alive for 5 seconds after
     * the last subscriber leaves.
     */
    val state: StateFlow<Resource<ContactSupportUiModel>> = repository
        .observeState()
        .stateIn(scope, SharingStarted.WhileSubscribed(5_000), Loading())

    /** Ignores the action while a previous one is still being handled. */
    fun send(action: ContactSupportAction) {
        // A second action is dropped, not queued, while one is still in flight.
        if (!_sending.compareAndSet(false, true)) return
        scope.launch {
            try {
                repository.handleAction(action)
            } finally {
                // Reset in finally so that a failed or cancelled action still lets later actions
                // through.
                _sending.set(false)
            }
        }
    }
}
