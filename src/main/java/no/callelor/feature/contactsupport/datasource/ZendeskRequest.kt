/*
 * Serializable model whose JSON nests the requester, subject and comment under one top-level
 * request key, using the Kotlin property names unchanged.
 */
package no.callelor.feature.contactsupport.datasource

import kotlinx.serialization.Serializable

@Serializable
data class ZendeskRequest(
    val request: RequestBody
) {
    @Serializable
    data class RequestBody(
        val requester: Requester,
        val subject: String,
        val comment: Comment
    ) {
        @Serializable
        data class Requester(
            val name: String,
            val email: String
        )

        /**
         * An empty uploads list still serializes, as an empty JSON array.
         */
        @Serializable
        data class Comment(
            val body: String,
            val uploads: List<String>
        )
    }
}
