package com.sellerex.id.ui.ingame.friends

internal class FriendErrorsByKey2(private val it: List<FriendEntry>) : (Exception) -> Map<String, Exception> {
    override fun invoke(e: Exception): Map<String, Exception> {
        // Every friend id maps to the same exception. Repeated ids keep one entry.
        return it.associate { it.id to e }
    }
}
