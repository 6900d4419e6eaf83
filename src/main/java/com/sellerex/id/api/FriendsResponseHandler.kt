package com.sellerex.id.api

import org.json.JSONObject

/**
 * Lets handleResponseData be passed to map as a function.
 */
internal class FriendsResponseHandler(
        private val api: ApiRequests
) : (JSONObject) -> JSONObject {
    override fun invoke(response: JSONObject): JSONObject {
        return api.handleResponseData(response)
    }
}
