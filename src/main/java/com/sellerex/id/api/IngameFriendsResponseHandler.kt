package com.sellerex.id.api

import org.json.JSONObject

internal class IngameFriendsResponseHandler(
        private val api: ApiRequests
) : (JSONObject) -> JSONObject  {
    /**
     * Passes in-game friend responses through handleResponseData.
     */
    override fun invoke(response: JSONObject): JSONObject {
        return api.handleResponseData(response)
    }
}
