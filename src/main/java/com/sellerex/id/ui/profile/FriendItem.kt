package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.model.ListedProfile
import com.sellerex.id.util.DiffItem

/**
 * One friend of the account in the friends list. Identity is the friend id; content is name and
 * e-mail.
 */
data class FriendItem(val friend: ListedProfile) : DiffItem {

    override val viewType: Int
        get() = R.layout.fragment_profile_list_item_friend

    override fun isSameItem(other: DiffItem) = (other as? FriendItem)?.friend?.id == friend.id

    override fun isContentSame(other: DiffItem) = other is FriendItem && other.friend == friend
}
