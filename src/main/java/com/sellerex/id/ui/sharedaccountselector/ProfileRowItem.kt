package com.sellerex.id.ui.sharedaccountselector

import com.sellerex.id.R
import com.sellerex.id.model.IdWithAccounts
import com.sellerex.id.util.DiffItem

data class ProfileRowItem(
        val profile: IdWithAccounts
) : DiffItem {

    override val viewType = R.layout.fragment_shared_account_selector_profile_row_view

    /**
     * Rows match by profile id, and their content is the same while the profile is.
     */
    override fun isSameItem(other: DiffItem) = other is ProfileRowItem
            && other.profile.id == profile.id

    override fun isContentSame(other: DiffItem) = other is ProfileRowItem && other.profile == profile

    override fun toString() = "ProfileRow(profile=$profile)"
}
