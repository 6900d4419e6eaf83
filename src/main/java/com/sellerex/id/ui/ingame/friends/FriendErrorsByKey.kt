/*
 * Gives every friend's id the same exception, so one failure marks all of the given friends as
 * failed.
 */
package com.sellerex.id.ui.ingame.friends

internal class FriendErrorsByKey(private val friends: List<FriendEntry>) : (Exception) -> Map<String, Exception> {
    override fun invoke(e: Exception): Map<String, Exception> {
        return friends.associate { it.id to e }
    }
}
