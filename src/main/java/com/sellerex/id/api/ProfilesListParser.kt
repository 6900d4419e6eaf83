package com.sellerex.id.api

import com.sellerex.id.model.FriendModels
import org.json.JSONObject

internal class ProfilesListParser(private val profiles: List<SupercellIdProfile>) :
    (JSONObject) -> Any {
    override fun invoke(data: JSONObject): Any {
        // getJSONArray throws JSONException if profiles is missing or not an array.
        return FriendModels.FriendsParser.parse(profiles, data.getJSONArray("profiles"))
    }
}
