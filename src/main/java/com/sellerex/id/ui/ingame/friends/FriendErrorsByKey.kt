package com.sellerex.id.ui.ingame.friends

internal class FriendErrorsByKey(private val it: List<FriendEntry>) : (Exception) -> Map<String, Exception> {
    /**
     * The parameter shadows the property, so this.it is needed to reach the friend list.
     */
    override fun invoke(it: Exception): Map<String, Exception> {
        // Every friend id gets the same exception. Repeated ids collapse to one entry.
        return this.it.associate { entry -> Pair(entry.id, it) }
    }
}
