package com.sellerex.id.model

import com.sellerex.id.IdFriend
import org.json.JSONObject

/**
 * The server's answer for one accepted friend request: the new friend.
 */
class FriendAcceptResult(json: JSONObject) {
    val scid: String = json.optString("scid")
    val friend: IdFriend? = json.optJSONObject("friend")?.let { IdFriend.fromJson(it) }
}
