package com.sellerex.id.api

import com.sellerex.id.IdAccount
import com.sellerex.id.model.FriendModels
import org.json.JSONObject

internal class ProfilesListParser(private val profiles: List<IdAccount>) :
    (JSONObject) -> List<FriendModels> {
    override fun invoke(data: JSONObject): List<FriendModels> {
        // getJSONArray throws JSONException if profiles is missing or not an array.
        return FriendModels.FriendsParser.parse(profiles, data.getJSONArray("profiles"))
    }
}
