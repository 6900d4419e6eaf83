package com.sellerex.id.ui.messages

import com.sellerex.id.util.DiffItem

/**
 * Newest friend request first; requests without a time go last, ties by name. Rows that are not
 * friend requests keep their place after them.
 */
internal class RowComparator : Comparator<DiffItem> {
    override fun compare(a: DiffItem, b: DiffItem): Int {
        if (a !is FriendRow || b !is FriendRow) {
            return (if (a is FriendRow) 0 else 1) - (if (b is FriendRow) 0 else 1)
        }
        val byTime = compareValues(b.timestamp, a.timestamp)
        return if (byTime != 0) byTime else a.name.compareTo(b.name, ignoreCase = true)
    }
}
