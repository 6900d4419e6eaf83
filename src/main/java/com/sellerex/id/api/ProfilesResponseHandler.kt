package com.sellerex.id.api

import org.json.JSONObject

/**
 * Function wrapper over handleResponseData for the profiles chain.
 */
internal class ProfilesResponseHandler(
        private val api: ApiRequests
) : (JSONObject) -> JSONObject {
    override fun invoke(response: JSONObject): JSONObject {
        return api.handleResponseData(response)
    }
}
