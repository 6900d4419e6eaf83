package com.sellerex.id.ui.ingame.friends

import com.sellerex.id.R
import com.sellerex.id.util.DiffItem

/**
 * The top row of the in-game friends list: how many friends are left to add, or whether all were
 * added.
 */
internal data class AddAllRow(val count: Int, val allAdded: Boolean) : DiffItem {
    override val viewType = R.layout.fragment_ingame_friends_list_item_add_all

    /**
     * There is only one such row, so any two are the same item.
     */
    override fun isSameItem(other: DiffItem) = other is AddAllRow

    override fun isContentSame(other: DiffItem) = other == this
}
