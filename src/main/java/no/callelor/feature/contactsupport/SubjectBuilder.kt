/*
 * Forms the support subject text and tolerates failures from the build-number reader.
 */
package no.callelor.feature.contactsupport

import java.util.concurrent.CancellationException
import no.callelor.common.Log

/** Builds the support subject from [baseSubject] and [flavour], appending the build number when it is positive. */
internal suspend fun buildSubject(baseSubject: String, flavour: String?, readBuildNumber: suspend () -> Long): String {
    // A null or blank flavour falls back, so base "Help" with flavour null gives "Help DEBUG".
    val suffix = flavour?.takeUnless { it.isBlank() } ?: "DEBUG"
    val subject = "$baseSubject $suffix"
    val buildNumber = try {
        // Zero or negative numbers become null and add no suffix; 42 gives "Help DEBUG (42)".
        readBuildNumber().takeIf { it > 0L }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: Exception) {
        Log.e("ContactSupport", "Failed to read Go build number", error)
        null
    } catch (error: LinkageError) {
        Log.e("ContactSupport", "Failed to load Go build metadata", error)
        null
    }
    return buildNumber?.let { "$subject ($it)" } ?: subject
}
