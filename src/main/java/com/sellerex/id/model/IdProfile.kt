/*
 * Holds the player's profile and converts it to and from JSON. The constructor reads the same keys
 * that toJson writes, so a profile can be stored and read back. Missing booleans become false and
 * missing or empty strings become null.
 */
package com.sellerex.id.model

import com.sellerex.id.IdFriend
import org.json.JSONArray
import org.json.JSONObject

/**
 * The player's own profile as the server holds it. addedScids is kept on the device only: the
 * scids the player has sent friend requests to from the in-game list.
 */
data class IdProfile(
        val scid: String,
        val name: String?,
        val nickname: String?,
        val avatarImage: String?,
        val needsOnboarding: Boolean,
        val onlineStatusHidden: Boolean,
        val friendRequestsDisabled: Boolean,
        val friends: List<IdFriend>,
        val addedScids: Set<String> = emptySet()
) {
    /**
     * Missing arrays yield empty lists. Friends that IdFriend.fromJson turns into null are
     * dropped, non-string scids are skipped and duplicates collapse in the set.
     */
    constructor(json: JSONObject) : this(
            scid = json.optString("scid"),
            name = json.optStringOrNull("name"),
            nickname = json.optStringOrNull("nickname"),
            avatarImage = json.optStringOrNull("avatarImage"),
            needsOnboarding = json.optBoolean("needsOnboarding", false),
            onlineStatusHidden = json.optBoolean("onlineStatusHidden", false),
            friendRequestsDisabled = json.optBoolean("friendRequestsDisabled", false),
            friends = json.optJSONArray("friends").objects().mapNotNull { IdFriend.fromJson(it) },
            addedScids = json.optJSONArray("addedScids").strings().toSet()
    )

    /**
     * Friends are written with only scid, name and avatar. A null value given to JSONObject.put
     * removes the key, which the constructor reads back as null.
     */
    fun toJson(): JSONObject = JSONObject()
            .put("scid", scid)
            .put("name", name)
            .put("nickname", nickname)
            .put("avatarImage", avatarImage)
            .put("needsOnboarding", needsOnboarding)
            .put("onlineStatusHidden", onlineStatusHidden)
            .put("friendRequestsDisabled", friendRequestsDisabled)
            .put("friends", JSONArray(friends.map { friend ->
                JSONObject()
                        .put("scid", friend.supercellId)
                        .put("name", friend.name)
                        .put("avatarImage", friend.avatarImage)
            }))
            .put("addedScids", JSONArray(addedScids.toList()))

    companion object {
        // Lets Java callers use IdProfile.fromJson without going through Companion.
        @JvmStatic
        fun fromJson(json: JSONObject): IdProfile = IdProfile(json)
    }
}
