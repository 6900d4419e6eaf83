package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.util.DiffItem

/**
 * The row above the friends: how many are online and the "invite all" button.
 */
data class InviteAllItem(val count: Int, val allInvited: Boolean) : DiffItem {
    override val viewType = R.layout.fragment_ingame_invite_to_play_list_item_invite_all

    /**
     * There is only one such row, so any two are the same item.
     */
    override fun isSameItem(other: DiffItem) = other is InviteAllItem

    override fun isContentSame(other: DiffItem) = other == this
}
