/*
 * A single add-friend row for diff lists that matches only itself; because its content always
 * compares equal, a matched row is never reported as changed.
 */
package com.sellerex.id.ui.profile

import com.sellerex.id.R
import com.sellerex.id.util.DiffItem

object FriendAddItem : DiffItem {

    override fun isSameItem(item: DiffItem): Boolean {
        return item == this
    }

    override fun isContentSame(item: DiffItem): Boolean {
        return true
    }

    override val viewType: Int
        get() = R.layout.fragment_profile_list_item_friend_add
}
