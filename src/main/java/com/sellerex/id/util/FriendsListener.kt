package com.sellerex.id.util

import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdProfile

/**
 * Tells the game about the signed-in account's friends whenever they are loaded.
 */
fun interface FriendsListener {
    fun onFriendsLoaded(friends: Array<IdFriend>)

    /**
     * Passes a freshly loaded profile on unchanged; its friends reach the game through the caller.
     */
    fun update(profile: IdProfile): IdProfile = profile
}
