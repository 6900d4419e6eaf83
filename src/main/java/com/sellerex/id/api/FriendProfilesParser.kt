/*
 * Turns a response's profiles array into IngameFriendProfile values, pairing each with the
 * username of the matching known friend.
 */
package com.sellerex.id.api

import com.sellerex.id.IdIngameFriend
import com.sellerex.id.model.IngameFriendProfile
import org.json.JSONObject

internal class FriendProfilesParser(private val friends: Array<IdIngameFriend>) : (JSONObject) -> List<IngameFriendProfile> {
    override fun invoke(data: JSONObject): List<IngameFriendProfile> {
        // Keys are supercellId values; if two friends share one, associate keeps the later
        // friend's username.
        val nicknames = friends.associate { friend -> friend.supercellId to friend.username }
        // getJSONArray throws JSONException when the "profiles" key is missing or is not an array.
        return IngameFriendProfile.ProfilesParser.parse(
            data.getJSONArray("profiles"),
            nicknames
        )
    }
}
