package com.sellerex.id.model

import org.json.JSONObject

/**
 * Another id's profile as far as the friends list needs it: who, and how the player relates to
 * them.
 */
data class FriendProfile(
        val scid: String,
        val relationshipStatus: IdRelationshipStatus
) {
    constructor(json: JSONObject) : this(
            scid = json.getString("scid"),
            relationshipStatus = IdRelationshipStatus.parse(json.optJSONObject("relationship"))
    )
}
