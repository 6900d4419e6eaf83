package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.util.compareNullable

/**
 * Friends with a name come before those without one.
 */
internal object NameComparator : Comparator<FriendEntry> {
    override fun compare(a: FriendEntry, b: FriendEntry): Int = compareNullable(a.name, b.name)
}
