package com.sellerex.id.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * The player's friends and the friend requests waiting in the messages tab, as read from the
 * profile info: {"friends": [...], "requests": [...]}. Each entry is a profile with its
 * relationship.
 */
class FriendsAndRequests(
        val friends: List<ListedProfile>,
        val messages: List<FriendRequest>
) {
    constructor(json: JSONObject) : this(FriendsParser.parse(json.optJSONArray("friends") ?: JSONArray()),
            FriendsParser.parse(json.optJSONArray("requests") ?: JSONArray()))

    private constructor(friends: IdFriends, requests: IdFriends) : this(friends.friends, requests.requests)

    /**
     * A friend request: who sent it and when.
     */
    data class FriendRequest(
            val friend: ListedProfile,
            val relationship: IdRelationshipStatus.Acquaintance
    )

    object FriendsParser {
        /**
         * Splits the entries by relationship: pending requests become messages, the rest friends.
         */
        fun parse(array: JSONArray): IdFriends {
            val friends = mutableListOf<ListedProfile>()
            val requests = mutableListOf<FriendRequest>()
            for (json in array.objects()) {
                val profile = ListedProfile(json)
                when (val relationship = IdRelationshipStatus.parse(json.optJSONObject("relationship"))) {
                    is IdRelationshipStatus.Acquaintance -> requests += FriendRequest(profile, relationship)
                    else -> friends += profile
                }
            }
            return IdFriends(friends, requests)
        }
    }
}
