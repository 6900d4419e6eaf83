package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * One entry of a list of other ids (friends, friend requests): scid, name, email, avatar and
 * whether they are online now.
 */
data class ListedProfile(
        val id: String,
        val name: String,
        val email: String,
        val avatarImage: String? = null,
        val online: Boolean = false
) {
    constructor(json: JSONObject) : this(
            id = json.getString("scid"),
            name = json.optString("name"),
            email = json.optString("email"),
            avatarImage = json.optStringOrNull("avatarImage"),
            online = json.optBoolean("online", false)
    )

    object ProfileListParser {
        fun parse(array: JSONArray): List<ListedProfile> = array.objects().map(::ListedProfile)
    }
}
