package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.util.DiffItem

internal object FriendRowBuilder {

    /**
     * The add-all row comes first and counts the entries below it.
     */
    fun build(sorted: List<FriendEntry>, allAdded: Boolean): List<DiffItem> {
        return listOf<DiffItem>(AddAllRow(sorted.size, allAdded)) + sorted
    }
}
