package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * The player's friends and the friend requests waiting in the messages tab, as read from the
 * profile info: {"friends": [...], "requests": [...]}. Each entry is a profile with its
 * relationship.
 */
class Friend(
        val friends: List<ProfileList>,
        val messages: List<Message>
) {
    constructor(json: JSONObject) : this(FriendsParser.parse(json.optJSONArray("friends") ?: JSONArray()),
            FriendsParser.parse(json.optJSONArray("requests") ?: JSONArray()))

    private constructor(friends: IdFriends, requests: IdFriends) : this(friends.friends, requests.requests)

    /**
     * A friend request: who sent it and when.
     */
    data class Message(
            val friend: ProfileList,
            val relationship: IdRelationshipStatus.Acquaintance
    )

    object FriendsParser {
        /**
         * Splits the entries by relationship: pending requests become messages, the rest friends.
         */
        fun parse(array: JSONArray): IdFriends {
            val friends = mutableListOf<ProfileList>()
            val requests = mutableListOf<Message>()
            for (json in array.objects()) {
                val profile = ProfileList(json)
                when (val relationship = IdRelationshipStatus.parse(json.optJSONObject("relationship"))) {
                    is IdRelationshipStatus.Acquaintance -> requests += Message(profile, relationship)
                    else -> friends += profile
                }
            }
            return IdFriends(friends, requests)
        }
    }
}
