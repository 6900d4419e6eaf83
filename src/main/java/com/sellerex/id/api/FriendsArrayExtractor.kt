/*
 * Pulls the friends array out of a reply; org.json's getJSONArray throws if it is absent or not an
 * array.
 */
package com.sellerex.id.api

import org.json.JSONArray
import org.json.JSONObject

object FriendsArrayExtractor : (JSONObject) -> JSONArray {
    override fun invoke(response: JSONObject): JSONArray {
        return response.getJSONArray("friends")
    }
}
