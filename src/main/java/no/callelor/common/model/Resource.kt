/*
 * Models a loading-or-loaded value; reading data on a Loading resource throws ClassCastException,
 * so check the type first.
 */
package no.callelor.common.model

/** A value that is either still loading or loaded. */
sealed class Resource<out T> {
    /** The loaded content; only a [Loaded] resource has one. */
    val data: T get() = (this as Loaded<T>).content
}

class Loading<T> : Resource<T>()

data class Loaded<T>(val content: T) : Resource<T>()
