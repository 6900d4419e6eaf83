package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * A game account connected to an id: the game, the player's name there and the level texts the
 * game reports, in display order.
 */
data class IdConnectedSystem(
        val game: String,
        val nickname: String?,
        val levels: List<String>?
) {
    constructor(json: JSONObject) : this(
            game = json.optString("game"),
            nickname = json.optStringOrNull("nickname"),
            levels = json.optJSONArray("levels")?.let { it.strings() }
    )

    companion object {
        @JvmStatic
        fun listFrom(array: JSONArray?): List<IdConnectedSystem> = array.objects().map(::IdConnectedSystem)
    }
}
