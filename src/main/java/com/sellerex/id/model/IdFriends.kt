package com.sellerex.id.model

/**
 * A parsed list of other ids: those that are friends and the pending requests.
 */
class IdFriends(
        val friends: List<ListedProfile>,
        val requests: List<FriendsAndRequests.FriendRequest>
)
