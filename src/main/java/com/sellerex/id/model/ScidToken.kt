package com.sellerex.id.model

import org.json.JSONObject

/**
 * The result of a confirmed login or registration. scid holds the scid token (a JWT whose payload
 * has the scid). A bound token also carries the token that binds the id to the game account.
 */
sealed class ScidToken {
    abstract val scid: String

    data class UnboundScidToken(override val scid: String) : ScidToken()

    data class BoundScidToken(val bindToken: String, override val scid: String) : ScidToken() {
        constructor(json: JSONObject) : this(json.getString("bindToken"), json.getString("scid"))
    }

    companion object {
        fun parse(json: JSONObject): ScidToken {
            val scid = json.getString("scid")
            val bindToken = json.optStringOrNull("bindToken")
            return if (bindToken != null) BoundScidToken(bindToken, scid) else UnboundScidToken(scid)
        }
    }
}
