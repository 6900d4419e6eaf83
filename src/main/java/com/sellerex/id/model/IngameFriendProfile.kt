package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * An in-game friend as the social server knows them. playingName is the name the game gave for
 * this friend.
 */
data class IngameFriendProfile(
        val id: String,
        val name: String?,
        val avatar: String?,
        val playingName: String?,
        val relationship: IdRelationshipStatus
) {
    object ProfilesParser {
        /**
         * Profiles without a scid are skipped; nicknames maps each scid to the game's name for it.
         */
        fun parse(profiles: JSONArray, nicknames: Map<String, String?>): List<IngameFriendProfile> {
            return profiles.objects().mapNotNull { json -> parse(json, nicknames) }
        }

        private fun parse(json: JSONObject, nicknames: Map<String, String?>): IngameFriendProfile? {
            val scid = json.optStringOrNull("scid") ?: return null
            return IngameFriendProfile(
                    id = scid,
                    name = json.optStringOrNull("name"),
                    avatar = json.optStringOrNull("avatarImage"),
                    playingName = nicknames[scid],
                    relationship = IdRelationshipStatus.parse(json.optJSONObject("relationship"))
            )
        }
    }
}
