/*
 * Wraps a failure cause together with the name of the affected file.
 */
package no.callelor.feature.contactsupport.datasource

internal class FileException(val fileName: String, cause: Exception) : Exception(cause)
