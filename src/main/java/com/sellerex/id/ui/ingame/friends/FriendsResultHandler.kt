/*
 * Handles the combined error maps from friend requests. When any request failed, it shows one
 * message and passes the friends whose ids failed back to the fragment. With no errors, nothing is
 * shown or applied.
 */
package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.ui.findMainActivity

internal class FriendsResultHandler(private val friends: List<FriendEntry>) : (IngameFriendsFragment, List<Map<String, Exception>>) -> Unit {

    override fun invoke(fragment: IngameFriendsFragment, responses: List<Map<String, Exception>>) {
        // Merges all maps into one. If an id appears in several maps, the exception from the later
        // map wins.
        val errors = responses.flatMap { it.entries }.associate { it.toPair() }
        if (errors.isNotEmpty()) {
            val ignorableError = errors.entries.any { entry ->
                when (entry.value.message) {
                    "friend_request_blocked", "friend_limit_exceeded_on_create", "friend_request_inbox_full" -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            if (ignorableError) {
                fragment.findMainActivity()?.showErrorText("cannot_add_all_ingame_friends")
            } else {
                // Otherwise it shows the last exception in the merged map's insertion order.
                fragment.findMainActivity()?.showException(errors.values.last())
            }
            fragment.applyFriends(friends.filter { errors.containsKey(it.id) })
        }
    }
}
