package com.sellerex.id.ui.ingame.invite

import com.sellerex.id.R
import com.sellerex.id.util.DiffItem

/**
 * An online friend who can be invited to play. invited turns true once an invite was sent.
 */
data class InviteFriendItem(
        val id: String,
        val name: String?,
        val avatar: String?,
        val invited: Boolean = false
) : DiffItem {
    override val viewType = R.layout.fragment_ingame_invite_to_play_list_item_friend

    override fun isSameItem(other: DiffItem) = (other as? InviteFriendItem)?.id == id

    override fun isContentSame(other: DiffItem) = other == this
}
