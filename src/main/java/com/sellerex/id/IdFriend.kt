package com.sellerex.id

import org.json.JSONObject

/**
 * A Supercell ID friend as handed to the game.
 */
class IdFriend(
    val supercellId: String,
    val name: String?,
    val avatarImage: String?
) {
    companion object {
        /**
         * Returns null when the object has no string `scid`.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): IdFriend? {
            val scid = json.opt("scid") as? String ?: return null
            return IdFriend(scid, json.opt("name") as? String, json.opt("avatarImage") as? String)
        }
    }
}
