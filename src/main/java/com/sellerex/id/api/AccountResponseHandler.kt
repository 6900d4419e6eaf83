package com.sellerex.id.api

import org.json.JSONObject

class AccountResponseHandler(
        private val api: ApiRequests
) : (JSONObject) -> JSONObject {
    /**
     * Function form of handleResponseData for chaining with map.
     */
    override fun invoke(response: JSONObject): JSONObject {
        return api.handleResponseData(response)
    }
}
