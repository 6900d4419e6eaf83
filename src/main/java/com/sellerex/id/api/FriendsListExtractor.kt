package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

object FriendsListExtractor : (JSONObject) -> JSONArray {
    /**
     * Throws JSONException unless the "friends" key holds an array.
     */
    override fun invoke(it: JSONObject): JSONArray {
        return it.getJSONArray("friends")
    }
}
