/*
 * Writes error entries to standard error as "E/tag: message", followed by the throwable's stack
 * trace when one is given.
 */
package no.callelor.common

/** The app's log: one line per entry on standard error, with the failure's stack trace. */
object Log {
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        System.err.println("E/$tag: $message")
        throwable?.printStackTrace()
    }
}
