package com.sellerex.id.api

import org.json.JSONObject

/**
 * Exposes handleResponseData as a (JSONObject) -> JSONObject function.
 */
class ResponseDataHandler(
        private val api: ApiRequests
) : (JSONObject) -> JSONObject {
    override fun invoke(response: JSONObject): JSONObject {
        return api.handleResponseData(response)
    }
}
