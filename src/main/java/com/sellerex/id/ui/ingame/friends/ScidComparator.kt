/*
 * Orders friends by scid alone, in plain case-sensitive string order.
 */
package com.sellerex.id.ui.ingame.friends

internal object ScidComparator : Comparator<FriendEntry> {
    override fun compare(a: FriendEntry, b: FriendEntry): Int = a.scid.compareTo(b.scid)
}
