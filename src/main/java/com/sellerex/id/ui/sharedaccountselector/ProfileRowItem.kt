package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.R
import com.sellerex.id.model.FriendModels
import com.sellerex.id.util.DiffItem

data class ProfileRowItem(
        val profile: FriendModels
) : DiffItem {

    override val viewType = R.layout.fragment_shared_account_selector_profile_row_view

    /**
     * Rows match by profile id, and isContentSame treats any two profile rows as equal content.
     */
    override fun isSameItem(other: DiffItem) = other is ProfileRowItem
            && other.profile.id == profile.id

    override fun isContentSame(other: DiffItem) = other is ProfileRowItem

    override fun toString() = "ProfileRow(profile=$profile)"
}
