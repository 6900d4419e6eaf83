package com.sellerex.id

/**
 * An in-game friend the game knows about, given through [SupercellIdDelegate.getIngameFriends].
 */
class IdIngameFriend(
    val supercellId: String,
    val username: String?
)
