package com.sellerex.id.api

import org.json.JSONObject

/**
 * Wraps handleResponseData for the create-request chain.
 */
internal class FriendRequestResponseHandler(
        private val api: ApiRequests
) : (JSONObject) -> JSONObject {
    override fun invoke(response: JSONObject): JSONObject {
        return api.handleResponseData(response)
    }
}
