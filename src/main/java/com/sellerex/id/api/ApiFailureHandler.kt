/*
 * A callable on an exception that reads the API's log tag and the exception's localized message.
 */
package com.sellerex.id.api

internal class ApiFailureHandler(
        private val api: ApiRequests
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        api.logTag()
        e.localizedMessage
    }
}
